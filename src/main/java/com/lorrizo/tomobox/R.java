package com.lorrizo.tomobox;

public final class R {
  private R() {}

  public static final class anim {
    public static int anim_dialogx_bottom_exit = 2130771983;
    public static int core_anim_fade_in = 2130772010;

    private anim() {}
  }

  public static final class attr {
    public static int actionBarBackgroundColor = 2130903042;

    public static int backBtnImage = 2130903109;

    public static int backBtnVisible = 2130903110;

    public static int bgColor = 2130903141;

    public static int btnContentText = 2130903164;

    public static int btnTitleText = 2130903165;

    public static int clipBorderWidth = 2130903255;

    public static int clipMode = 2130903256;

    public static int clipType = 2130903257;

    public static int customBtnFontStyle = 2130903373;

    public static int customBtnMinWidth = 2130903374;

    public static int customBtnWithLoadingImageHeight = 2130903375;

    public static int customBtnWithLoadingImageWidth = 2130903376;

    public static int customBtnWithLoadingText = 2130903377;

    public static int customBtnWithLoadingTextColor = 2130903378;

    public static int customBtnWithLoadingTextColorUnable = 2130903379;

    public static int customBtnWithLoadingTextSingleLine = 2130903380;

    public static int customBtnWithLoadingTextSize = 2130903381;

    public static int customBtnWithLoadingTextSizeBackgroundEnable = 2130903382;

    public static int customBtnWithLoadingTextSizeBackgroundUnable = 2130903383;

    public static int customEditFontStyle = 2130903387;

    public static int customFontStyle = 2130903389;

    public static int deletable = 2130903402;

    public static int desc = 2130903406;

    public static int emptyText = 2130903440;

    public static int enableColor = 2130903441;

    public static int enableLoadMore = 2130903443;

    public static int enableRefresh = 2130903444;

    public static int ep_contract_color = 2130903454;

    public static int ep_contract_text = 2130903455;

    public static int ep_end_color = 2130903456;

    public static int ep_expand_color = 2130903457;

    public static int ep_expand_text = 2130903458;

    public static int ep_link_color = 2130903459;

    public static int ep_link_res = 2130903460;

    public static int ep_max_line = 2130903461;

    public static int ep_mention_color = 2130903462;

    public static int ep_need_always_showright = 2130903463;

    public static int ep_need_animation = 2130903464;

    public static int ep_need_channel = 2130903465;

    public static int ep_need_contract = 2130903466;

    public static int ep_need_convert_url = 2130903467;

    public static int ep_need_expand = 2130903468;

    public static int ep_need_group = 2130903469;

    public static int ep_need_link = 2130903470;

    public static int ep_need_mention = 2130903471;

    public static int ep_need_real_expand_or_contract = 2130903472;

    public static int ep_need_self = 2130903473;

    public static int ep_need_server_name = 2130903474;

    public static int ep_need_special_dc_cfg = 2130903475;

    public static int ep_need_topic = 2130903476;

    public static int ep_self_color = 2130903477;

    public static int ep_special_dc_cfg_color = 2130903478;

    public static int extraMarginEnd = 2130903498;

    public static int isClickEnable = 2130903601;

    public static int isVertical = 2130903605;

    public static int itemHeight = 2130903608;

    public static int itemInterval = 2130903614;

    public static int itemWidth = 2130903632;

    public static int landHeight = 2130903640;

    public static int landPaddingHorizontal = 2130903641;

    public static int layoutId = 2130903646;

    public static int layoutMode = 2130903648;

    public static int left_icon = 2130903729;

    public static int mEmptyText = 2130903754;

    public static int mHorizontalPadding = 2130903755;

    public static int marginSize = 2130903756;

    public static int maskDrawable = 2130903757;

    public static int maxLength = 2130903794;

    public static int minSpacing = 2130903807;

    public static int rightBtnLoadingImage = 2130903937;

    public static int rightBtnText = 2130903938;

    public static int rightBtnVisible = 2130903939;

    public static int rightIconShow = 2130903941;

    public static int rightIconVisible = 2130903942;

    public static int rightImage = 2130903943;

    public static int rightText = 2130903944;

    public static int rightTextOrIconVisible = 2130903945;

    public static int right_btn_text = 2130903946;

    public static int spanCount = 2130904025;

    public static int title = 2130904226;

    public static int titleText = 2130904236;

    public static int titleTextSize = 2130904239;

    public static int titleVisible = 2130904241;

    public static int translateText = 2130904268;

    public static int unableColor = 2130904273;

    public static int withPadding = 2130904314;

    private attr() {}
  }

  public static final class color {
    public static int colorAccent = 2131034174;

    public static int colorPrimary = 2131034175;

    public static int colorPrimaryDark = 2131034176;

    public static int color_000000 = 2131034177;

    public static int color_00121212 = 2131034178;

    public static int color_00202020 = 2131034179;

    public static int color_00242424 = 2131034180;

    public static int color_00272727 = 2131034181;

    public static int color_0080FF = 2131034182;

    public static int color_0088FF = 2131034183;

    public static int color_009e9e9e = 2131034184;

    public static int color_10FCA32F = 2131034185;

    public static int color_11E9615A = 2131034186;

    public static int color_121212 = 2131034187;

    public static int color_14FF5B2A = 2131034188;

    public static int color_181818 = 2131034189;

    public static int color_1882FF = 2131034190;

    public static int color_1A1A1A = 2131034191;

    public static int color_1AFF5555 = 2131034192;

    public static int color_1AFFFFFF = 2131034193;

    public static int color_1B2B34 = 2131034194;

    public static int color_1C1C1C = 2131034195;

    public static int color_1C1E20 = 2131034196;

    public static int color_1D1D1D = 2131034197;

    public static int color_1E1E1E = 2131034198;

    public static int color_1E1F24 = 2131034199;

    public static int color_202020 = 2131034200;

    public static int color_20203E = 2131034201;

    public static int color_206AC0FF = 2131034202;

    public static int color_20FF5B2A = 2131034203;

    public static int color_211E27 = 2131034204;

    public static int color_21FFFFFF = 2131034205;

    public static int color_222222 = 2131034206;

    public static int color_242324 = 2131034207;

    public static int color_242424 = 2131034208;

    public static int color_246AC0FF = 2131034209;

    public static int color_24FF5B2A = 2131034210;

    public static int color_26FFFFFF = 2131034211;

    public static int color_272727 = 2131034212;

    public static int color_279A3C = 2131034213;

    public static int color_29FFFFFF = 2131034214;

    public static int color_2B2B2B = 2131034215;

    public static int color_2C2C2C = 2131034216;

    public static int color_2E2E2E = 2131034217;

    public static int color_303030 = 2131034218;

    public static int color_33000000 = 2131034219;

    public static int color_33121212 = 2131034220;

    public static int color_332618 = 2131034221;

    public static int color_333333 = 2131034222;

    public static int color_33FF0000 = 2131034223;

    public static int color_33FFFFFF = 2131034224;

    public static int color_343434 = 2131034225;

    public static int color_353535 = 2131034226;

    public static int color_365899 = 2131034227;

    public static int color_371B14 = 2131034228;

    public static int color_373737 = 2131034229;

    public static int color_383735 = 2131034230;

    public static int color_3C3C3C = 2131034231;

    public static int color_3E1D1D = 2131034232;

    public static int color_3E3E3E = 2131034233;

    public static int color_3FFFFFFF = 2131034234;

    public static int color_414141 = 2131034235;

    public static int color_44000000 = 2131034236;

    public static int color_47121212 = 2131034237;

    public static int color_47FFFFFF = 2131034238;

    public static int color_4A4A4A = 2131034239;

    public static int color_4B4B4B = 2131034240;

    public static int color_4C272727 = 2131034241;

    public static int color_4CCD1C = 2131034242;

    public static int color_4CFFFFFF = 2131034243;

    public static int color_4D121212 = 2131034244;

    public static int color_4D272727 = 2131034245;

    public static int color_4DE9615A = 2131034246;

    public static int color_4DFCA32F = 2131034247;

    public static int color_4DFFFFFF = 2131034248;

    public static int color_4E4E4E = 2131034249;

    public static int color_4E95FF = 2131034250;

    public static int color_4F4F4F = 2131034251;

    public static int color_4d000000 = 2131034252;

    public static int color_525252 = 2131034253;

    public static int color_52AAF5 = 2131034254;

    public static int color_53120F = 2131034255;

    public static int color_553A02 = 2131034256;

    public static int color_555555 = 2131034257;

    public static int color_585858 = 2131034258;

    public static int color_594E9D = 2131034259;

    public static int color_5C121212 = 2131034260;

    public static int color_5C63FF = 2131034261;

    public static int color_5D5593 = 2131034262;

    public static int color_6056A3 = 2131034263;

    public static int color_66000000 = 2131034264;

    public static int color_666666 = 2131034265;

    public static int color_66FFFFFF = 2131034266;

    public static int color_6A6A6B = 2131034267;

    public static int color_6AC0FF = 2131034268;

    public static int color_6B121212 = 2131034269;

    public static int color_6B6B6B = 2131034270;

    public static int color_6C57FF = 2131034271;

    public static int color_6ac0ff = 2131034272;

    public static int color_72FFFFFF = 2131034273;

    public static int color_797979 = 2131034274;

    public static int color_7A000000 = 2131034275;

    public static int color_7DFFFFFF = 2131034276;

    public static int color_80000000 = 2131034277;

    public static int color_8006060C = 2131034278;

    public static int color_80121212 = 2131034279;

    public static int color_80FFFFFF = 2131034280;

    public static int color_8271FF = 2131034281;

    public static int color_85121212 = 2131034282;

    public static int color_8581E7 = 2131034283;

    public static int color_868686 = 2131034284;

    public static int color_8B81CE = 2131034285;

    public static int color_8F64FF = 2131034286;

    public static int color_919191 = 2131034287;

    public static int color_929292 = 2131034288;

    public static int color_936EFC = 2131034289;

    public static int color_9485FF = 2131034290;

    public static int color_979797 = 2131034291;

    public static int color_99000000 = 2131034292;

    public static int color_99121212 = 2131034293;

    public static int color_993C3C3C = 2131034294;

    public static int color_99FFFFFF = 2131034295;

    public static int color_9C8EFF = 2131034296;

    public static int color_9E9E9E = 2131034297;

    public static int color_A96DFF = 2131034298;

    public static int color_ABFFFFFF = 2131034299;

    public static int color_B0A9FF = 2131034300;

    public static int color_B2272727 = 2131034301;

    public static int color_B3000000 = 2131034302;

    public static int color_B3121212 = 2131034303;

    public static int color_B3202020 = 2131034304;

    public static int color_B3525252 = 2131034305;

    public static int color_B3FFFFFF = 2131034306;

    public static int color_B5ABFF = 2131034307;

    public static int color_BFFFFFFF = 2131034308;

    public static int color_C298FF = 2131034309;

    public static int color_C29DFF = 2131034310;

    public static int color_C8C8C8 = 2131034311;

    public static int color_CCCCCC = 2131034312;

    public static int color_CCFFFFFF = 2131034313;

    public static int color_CDD1FA = 2131034314;

    public static int color_CE8200 = 2131034315;

    public static int color_D0CAFF = 2131034316;

    public static int color_D1FFFFFF = 2131034317;

    public static int color_D8D8D8 = 2131034318;

    public static int color_D9392F = 2131034319;

    public static int color_DDDDDD = 2131034320;

    public static int color_E0E0E0 = 2131034321;

    public static int color_E4E0FF = 2131034322;

    public static int color_E4E4E4 = 2131034323;

    public static int color_E5FFFFFF = 2131034324;

    public static int color_E8121212 = 2131034325;

    public static int color_E86666 = 2131034326;

    public static int color_EB5757 = 2131034327;

    public static int color_F0F0F0 = 2131034328;

    public static int color_F1214C = 2131034329;

    public static int color_F3F3F3 = 2131034330;

    public static int color_F5F5F5 = 2131034331;

    public static int color_F6F5FF = 2131034332;

    public static int color_F74C30 = 2131034333;

    public static int color_F7F8F8 = 2131034334;

    public static int color_F9F8F0 = 2131034335;

    public static int color_FDFDFD = 2131034336;

    public static int color_FF121212 = 2131034337;

    public static int color_FF171717 = 2131034338;

    public static int color_FF1B1B1B = 2131034339;

    public static int color_FF212121 = 2131034340;

    public static int color_FF222222 = 2131034341;

    public static int color_FF262626 = 2131034342;

    public static int color_FF272727 = 2131034343;

    public static int color_FF29262A = 2131034344;

    public static int color_FF316F = 2131034345;

    public static int color_FF333333 = 2131034346;

    public static int color_FF334F = 2131034347;

    public static int color_FF3350 = 2131034348;

    public static int color_FF3450 = 2131034349;

    public static int color_FF5454 = 2131034350;

    public static int color_FF5555 = 2131034351;

    public static int color_FF5B2A = 2131034352;

    public static int color_FF6868 = 2131034353;

    public static int color_FF6F44 = 2131034354;

    public static int color_FF7C6255 = 2131034355;

    public static int color_FF9F3E = 2131034356;

    public static int color_FFB418 = 2131034357;

    public static int color_FFB800 = 2131034358;

    public static int color_FFBD0D = 2131034359;

    public static int color_FFC349 = 2131034360;

    public static int color_FFCB66 = 2131034361;

    public static int color_FFCC33 = 2131034362;

    public static int color_FFD35D = 2131034363;

    public static int color_FFF2EFEE = 2131034364;

    public static int color_FFF6D7 = 2131034365;

    public static int color_FFFC01 = 2131034366;

    public static int color_FFFF4D88 = 2131034367;

    public static int color_FFFFD35D = 2131034368;

    public static int color_FFFFFF = 2131034369;

    public static int color_FFFFFFFF = 2131034370;

    public static int color_bronze = 2131034371;

    public static int color_d2d2d2 = 2131034372;

    public static int color_ff6868 = 2131034373;

    public static int color_ff6f44 = 2131034374;

    public static int color_gold = 2131034375;

    public static int color_silver = 2131034376;

    public static int color_transparent = 2131034377;

    public static int purple_200 = 2131034566;

    public static int purple_500 = 2131034567;

    public static int purple_700 = 2131034568;

    public static int teal_200 = 2131034582;

    public static int teal_700 = 2131034583;

    private color() {}
  }

  public static final class dimen {
    public static int dp_16 = 2131099796;

    public static int dp_20 = 2131099797;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_border = 2131165284;

    public static int confirm_exit_dialog_bg = 2131165345;

    public static int confirm_exit_dialog_title_bg = 2131165346;

    public static int game_keyboard_confirm_background_enable = 2131165357;

    public static int game_keyboard_confirm_background_unable = 2131165358;

    public static int ic_launcher_background = 2131165369;

    public static int ic_launcher_foreground = 2131165370;

    public static int media_picker_album_panel_bg = 2131165391;

    public static int media_picker_done_bg = 2131165392;

    public static int media_picker_duration_bg = 2131165393;

    public static int media_picker_index_badge = 2131165394;

    public static int media_picker_selected_border = 2131165395;

    public static int permission_dialog_bg = 2131165420;

    public static int select_status_select_bg = 2131165481;

    public static int splash_icon_bg = 2131165482;

    public static int splash_icon_logo = 2131165483;

    public static int splash_wordmark = 2131165484;

    public static int ugc_upload_publish_btn_enable = 2131165488;

    public static int ugc_upload_publish_btn_unable = 2131165489;

    public static int unity_edittext_background = 2131165490;

    public static int unity_enable_permission_background = 2131165491;

    public static int video_select_background = 2131165493;

    public static int webview_progress_bar_states = 2131165494;

    public static int window_bg_splash = 2131165495;

    private drawable() {}
  }

  public static final class id {
    public static int albumGroupSelected = 2131230806;

    public static int btnBackGround = 2131230874;

    public static int btnDone = 2131230875;

    public static int btnGetSubScription = 2131230876;

    public static int btnGetSubStatus = 2131230877;

    public static int btnOpenGallery = 2131230878;

    public static int btnOpenSetting = 2131230879;

    public static int btnRestore = 2131230880;

    public static int btnSubscription = 2131230881;

    public static int bud_bottom_text = 2131230889;

    public static int bud_newrefreshLayout = 2131230890;

    public static int bud_nrl_top_view = 2131230891;

    public static int chatImageGrayMask = 2131230906;

    public static int circle = 2131230915;

    public static int cl_new_root = 2131230917;

    public static int closeBtn = 2131230923;

    public static int confirmExit = 2131230927;

    public static int coverGame = 2131230938;

    public static int cslRoot = 2131230939;

    public static int customBtnLoadingImage = 2131230942;

    public static int customBtnTextView = 2131230943;

    public static int customBtnWithLoadingRoot = 2131230944;

    public static int customLayout = 2131230945;

    public static int cvClockIn = 2131230948;

    public static int cvlCropAvatar = 2131230949;

    public static int doneBtn = 2131230974;

    public static int dropDownTip = 2131230983;

    public static int dropDownTriangle = 2131230984;

    public static int dropUpTriangle = 2131230985;

    public static int duration = 2131230987;

    public static int editComfirmBtn = 2131230992;

    public static int editLayout = 2131230993;

    public static int emptyLayout = 2131230997;

    public static int exitBtn = 2131231003;

    public static int flLoading = 2131231014;

    public static int fl_game_view = 2131231015;

    public static int fl_rtc_overlay = 2131231016;

    public static int game_comment_edit_text = 2131231022;

    public static int header_back = 2131231033;

    public static int header_right_btn = 2131231034;

    public static int header_right_image = 2131231035;

    public static int header_right_text = 2131231036;

    public static int header_title = 2131231037;

    public static int ivAlbumArrow = 2131231071;

    public static int ivAlbumCover = 2131231072;

    public static int ivAvatarDetail = 2131231073;

    public static int ivAvatarDetailLarge = 2131231074;

    public static int ivBack = 2131231075;

    public static int ivClockIn = 2131231076;

    public static int ivClockInBack = 2131231077;

    public static int ivClockInDetailLandBack = 2131231078;

    public static int ivClockInFavorites = 2131231079;

    public static int ivFavorite = 2131231080;

    public static int ivHeaderImg = 2131231081;

    public static int ivSelectPhotoSelect = 2131231082;

    public static int ivSelectPhotoStatus = 2131231083;

    public static int ivThumb = 2131231084;

    public static int iv_bud_new_loading = 2131231085;

    public static int linear_header_container = 2131231098;

    public static int llAlbumSwitch = 2131231103;

    public static int llNoPermission = 2131231104;

    public static int loadMore = 2131231105;

    public static int loadingImage = 2131231109;

    public static int loadingLayout = 2131231110;

    public static int main = 2131231113;

    public static int mainWeb = 2131231114;

    public static int noPermissionBtn = 2131231184;

    public static int noPermissionTextView = 2131231185;

    public static int normal = 2131231189;

    public static int permissionLayout = 2131231213;

    public static int playMoreBtn = 2131231215;

    public static int position = 2131231221;

    public static int progressBar = 2131231224;

    public static int rectangle = 2131231231;

    public static int refresh = 2131231233;

    public static int rightLayout = 2131231237;

    public static int rlActionBarRoot = 2131231241;

    public static int rlList = 2131231242;

    public static int root = 2131231243;

    public static int rvAlbums = 2131231248;

    public static int rvChooseAlbumGroup = 2131231249;

    public static int rvClockIn = 2131231250;

    public static int rvMedia = 2131231251;

    public static int selectBtn = 2131231272;

    public static int selectVideoEmptyTextLand = 2131231273;

    public static int srlRoot = 2131231310;

    public static int storyMode = 2131231326;

    public static int title = 2131231373;

    public static int titleBg = 2131231374;

    public static int topBar = 2131231380;

    public static int topView = 2131231382;

    public static int tvAlbumCount = 2131231392;

    public static int tvAlbumGroupCount = 2131231393;

    public static int tvAlbumGroupName = 2131231394;

    public static int tvAlbumName = 2131231395;

    public static int tvAlbumTitle = 2131231396;

    public static int tvClockEmpty = 2131231397;

    public static int tvClockInTitle = 2131231398;

    public static int tvCropAvatarCancel = 2131231399;

    public static int tvDone = 2131231400;

    public static int tvDuration = 2131231401;

    public static int tvEmpty = 2131231402;

    public static int tvIndex = 2131231403;

    public static int tvLoading = 2131231404;

    public static int tvNoAccess = 2131231405;

    public static int tvNoPermission = 2131231406;

    public static int tvPermission = 2131231407;

    public static int tvPermissionTitle = 2131231408;

    public static int txtVersionCode = 2131231410;

    public static int unitySelectVideoItemImage = 2131231425;

    public static int unitySelectVideoItemImageCard = 2131231426;

    public static int unitySelectVideoLandTopView = 2131231427;

    public static int unitySelectVideoPLandBack = 2131231428;

    public static int unitySelectVideoRecyclerviewLand = 2131231429;

    public static int unitySelectVideoRoot = 2131231430;

    public static int vAlbumScrim = 2131231438;

    public static int vDisabled = 2131231439;

    public static int vSelectPhotoSelect = 2131231440;

    public static int vSelected = 2131231441;

    public static int videoSelectIcon = 2131231444;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    public static int activity_youtube_web = 2131427358;

    public static int bud_new_refresh_layout = 2131427366;

    public static int bud_new_refresh_layout_bottom = 2131427367;

    public static int bud_new_refresh_loading_layout = 2131427368;

    public static int bud_refresh_list = 2131427369;

    public static int confirm_purchase_dialog = 2131427371;

    public static int crop_avatar_land_activity = 2131427372;

    public static int custom_btn_with_loading = 2131427373;

    public static int customs_actionbar_layout = 2131427375;

    public static int feed_photo_detail_adapter_item = 2131427401;

    public static int media_picker_activity = 2131427442;

    public static int media_picker_album_item = 2131427443;

    public static int media_picker_grid_item = 2131427444;

    public static int mfr_message_layout = 2131427445;

    public static int select_photo_crop_land_activity = 2131427496;

    public static int select_photo_detail_land_activity = 2131427497;

    public static int select_status_photo_land_item = 2131427498;

    public static int select_system_photo_land_activity = 2131427499;

    public static int system_album_group_land_item = 2131427504;

    public static int test_activity = 2131427506;

    public static int unity_player_activity = 2131427521;

    public static int unity_select_video_activity = 2131427522;

    public static int unity_select_video_list_item = 2131427523;

    private layout() {}
  }

  public static final class mipmap {
    public static int confirm_exit_bg = 2131492864;

    public static int confirm_exit_cancelbg = 2131492865;

    public static int confirm_exit_close = 2131492866;

    public static int ic_back = 2131492867;

    public static int ic_back_center = 2131492868;

    public static int ic_check = 2131492869;

    public static int ic_choose_s = 2131492870;

    public static int ic_down_details = 2131492871;

    public static int ic_launcher = 2131492872;

    public static int ic_launcher_master = 2131492873;

    public static int ic_launcher_pr = 2131492874;

    public static int ic_launcher_round = 2131492875;

    public static int ic_like_bg_white = 2131492876;

    public static int ic_like_empty_bg_black = 2131492877;

    public static int ic_loading = 2131492878;

    public static int ic_loadingwhite = 2131492879;

    public static int ic_up_details = 2131492880;

    public static int new_button_left_white = 2131492897;

    public static int ugc_game_edit_cover_background = 2131492898;

    public static int ugc_publish_bottom_loading = 2131492899;

    public static int video_duration_background = 2131492900;

    public static int videos_choose_n = 2131492901;

    public static int videos_selected = 2131492902;

    public static int videos_unselect = 2131492903;

    private mipmap() {}
  }

  public static final class string {
    public static int a_open_settings = 2131689472;

    public static int a_photo_no_access_land = 2131689473;

    public static int a_recent = 2131689474;

    public static int a_violate_rules = 2131689475;

    public static int app_name = 2131689506;

    public static int default_web_client_id = 2131689545;

    public static int done = 2131689547;

    public static int game_view_content_description = 2131689553;

    public static int gcm_defaultSenderId = 2131689554;

    public static int google_api_key = 2131689555;

    public static int google_app_id = 2131689556;

    public static int google_crash_reporting_api_key = 2131689557;

    public static int google_storage_bucket = 2131689558;

    public static int health_connect_not_available = 2131689559;

    public static int media_picker_all = 2131689592;

    public static int media_picker_back = 2131689593;

    public static int media_picker_done = 2131689594;

    public static int media_picker_done_count = 2131689595;

    public static int media_picker_empty = 2131689596;

    public static int media_picker_failed = 2131689597;

    public static int media_picker_loading = 2131689598;

    public static int media_picker_max_reached = 2131689599;

    public static int media_picker_no_audio = 2131689600;

    public static int media_picker_no_permission = 2131689601;

    public static int media_picker_open_setting = 2131689602;

    public static int media_picker_processing = 2131689603;

    public static int media_picker_switch_album = 2131689604;

    public static int media_picker_thumb = 2131689605;

    public static int media_picker_too_large = 2131689606;

    public static int media_picker_too_long = 2131689607;

    public static int media_picker_too_short = 2131689608;

    public static int oops_something_went_wrong = 2131689644;

    public static int project_id = 2131689650;

    public static int upload_image_fail = 2131689673;

    public static int we_did_not_find_anything_ellipsis = 2131689674;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131755017;

    public static int Theme_App_Starting_Alpha = 2131755425;

    public static int Theme_App_Starting_Base = 2131755426;

    public static int Theme_App_Starting_Master = 2131755427;

    public static int Theme_App_Starting_Prod = 2131755428;

    public static int Theme_App_Unity = 2131755429;

    private style() {}
  }

  public static final class styleable {
    public static int[] AutoTabLayout = { 
      2130903498, 2130903648, 2130903756, 2130903807
    };

    public static int AutoTabLayout_extraMarginEnd = 0;

    public static int AutoTabLayout_layoutMode = 1;

    public static int AutoTabLayout_marginSize = 2;

    public static int AutoTabLayout_minSpacing = 3;

    public static int[] ClipViewLayout = { 
      2130903255, 2130903256, 2130903257, 2130903755
    };

    public static int ClipViewLayout_clipBorderWidth = 0;

    public static int ClipViewLayout_clipMode = 1;

    public static int ClipViewLayout_clipType = 2;

    public static int ClipViewLayout_mHorizontalPadding = 3;

    public static int[] CommonEmptyLayout = { 
      2130903440
    };

    public static int CommonEmptyLayout_emptyText = 0;

    public static int[] CustomActionBar = { 
      2130903042, 2130903109, 2130903110, 2130903640, 
      2130903641, 2130903937, 2130903938, 2130903939, 
      2130903942, 2130903943, 2130903944, 2130903945, 
      2130904236, 2130904239, 2130904241
    };

    public static int CustomActionBar_actionBarBackgroundColor = 0;

    public static int CustomActionBar_backBtnImage = 1;

    public static int CustomActionBar_backBtnVisible = 2;

    public static int CustomActionBar_landHeight = 3;

    public static int CustomActionBar_landPaddingHorizontal = 4;

    public static int CustomActionBar_rightBtnLoadingImage = 5;

    public static int CustomActionBar_rightBtnText = 6;

    public static int CustomActionBar_rightBtnVisible = 7;

    public static int CustomActionBar_rightIconVisible = 8;

    public static int CustomActionBar_rightImage = 9;

    public static int CustomActionBar_rightText = 10;

    public static int CustomActionBar_rightTextOrIconVisible = 11;

    public static int CustomActionBar_titleText = 12;

    public static int CustomActionBar_titleTextSize = 13;

    public static int CustomActionBar_titleVisible = 14;

    public static int[] CustomBtnWithLoading = { 
      2130903373, 2130903374, 2130903375, 2130903376, 
      2130903377, 2130903378, 2130903379, 2130903380, 
      2130903381, 2130903382, 2130903383, 2130904268
    };

    public static int CustomBtnWithLoading_customBtnFontStyle = 0;

    public static int CustomBtnWithLoading_customBtnMinWidth = 1;

    public static int CustomBtnWithLoading_customBtnWithLoadingImageHeight = 2;

    public static int CustomBtnWithLoading_customBtnWithLoadingImageWidth = 3;

    public static int CustomBtnWithLoading_customBtnWithLoadingText = 4;

    public static int CustomBtnWithLoading_customBtnWithLoadingTextColor = 5;

    public static int CustomBtnWithLoading_customBtnWithLoadingTextColorUnable = 6;

    public static int CustomBtnWithLoading_customBtnWithLoadingTextSingleLine = 7;

    public static int CustomBtnWithLoading_customBtnWithLoadingTextSize = 8;

    public static int CustomBtnWithLoading_customBtnWithLoadingTextSizeBackgroundEnable = 9;

    public static int CustomBtnWithLoading_customBtnWithLoadingTextSizeBackgroundUnable = 10;

    public static int CustomBtnWithLoading_translateText = 11;

    public static int[] CustomFontEditText = { 
      2130903387
    };

    public static int CustomFontEditText_customEditFontStyle = 0;

    public static int[] CustomItemButton = { 
      2130903164, 2130903165, 2130903941
    };

    public static int CustomItemButton_btnContentText = 0;

    public static int CustomItemButton_btnTitleText = 1;

    public static int CustomItemButton_rightIconShow = 2;

    public static int[] CustomItemWithBtn = { 
      2130903406, 2130903729, 2130903946, 2130904226
    };

    public static int CustomItemWithBtn_desc = 0;

    public static int CustomItemWithBtn_left_icon = 1;

    public static int CustomItemWithBtn_right_btn_text = 2;

    public static int CustomItemWithBtn_title = 3;

    public static int[] CustomStrokeTextView = { 
      2130903389, 2130903441, 2130903601, 2130904268, 
      2130904273
    };

    public static int CustomStrokeTextView_customFontStyle = 0;

    public static int CustomStrokeTextView_enableColor = 1;

    public static int CustomStrokeTextView_isClickEnable = 2;

    public static int CustomStrokeTextView_translateText = 3;

    public static int CustomStrokeTextView_unableColor = 4;

    public static int[] CustomTopView = { 
      2130904226
    };

    public static int CustomTopView_title = 0;

    public static int[] DotView = { 
      2130904314
    };

    public static int DotView_withPadding = 0;

    public static int[] ExpandableTextView = { 
      2130903454, 2130903455, 2130903456, 2130903457, 
      2130903458, 2130903459, 2130903460, 2130903461, 
      2130903462, 2130903463, 2130903464, 2130903465, 
      2130903466, 2130903467, 2130903468, 2130903469, 
      2130903470, 2130903471, 2130903472, 2130903473, 
      2130903474, 2130903475, 2130903476, 2130903477, 
      2130903478
    };

    public static int ExpandableTextView_ep_contract_color = 0;

    public static int ExpandableTextView_ep_contract_text = 1;

    public static int ExpandableTextView_ep_end_color = 2;

    public static int ExpandableTextView_ep_expand_color = 3;

    public static int ExpandableTextView_ep_expand_text = 4;

    public static int ExpandableTextView_ep_link_color = 5;

    public static int ExpandableTextView_ep_link_res = 6;

    public static int ExpandableTextView_ep_max_line = 7;

    public static int ExpandableTextView_ep_mention_color = 8;

    public static int ExpandableTextView_ep_need_always_showright = 9;

    public static int ExpandableTextView_ep_need_animation = 10;

    public static int ExpandableTextView_ep_need_channel = 11;

    public static int ExpandableTextView_ep_need_contract = 12;

    public static int ExpandableTextView_ep_need_convert_url = 13;

    public static int ExpandableTextView_ep_need_expand = 14;

    public static int ExpandableTextView_ep_need_group = 15;

    public static int ExpandableTextView_ep_need_link = 16;

    public static int ExpandableTextView_ep_need_mention = 17;

    public static int ExpandableTextView_ep_need_real_expand_or_contract = 18;

    public static int ExpandableTextView_ep_need_self = 19;

    public static int ExpandableTextView_ep_need_server_name = 20;

    public static int ExpandableTextView_ep_need_special_dc_cfg = 21;

    public static int ExpandableTextView_ep_need_topic = 22;

    public static int ExpandableTextView_ep_self_color = 23;

    public static int ExpandableTextView_ep_special_dc_cfg_color = 24;

    public static int[] HalfRoundImageView = { 
      2130903141, 2130903757
    };

    public static int HalfRoundImageView_bgColor = 0;

    public static int HalfRoundImageView_maskDrawable = 1;

    public static int[] LimitedLengthEditText = { 
      2130903402, 2130903794
    };

    public static int LimitedLengthEditText_deletable = 0;

    public static int LimitedLengthEditText_maxLength = 1;

    public static int[] SimpleRecyclerView = { 
      2130903443, 2130903444, 2130903605, 2130903608, 
      2130903614, 2130903632, 2130903646, 2130903754, 
      2130904025
    };

    public static int SimpleRecyclerView_enableLoadMore = 0;

    public static int SimpleRecyclerView_enableRefresh = 1;

    public static int SimpleRecyclerView_isVertical = 2;

    public static int SimpleRecyclerView_itemHeight = 3;

    public static int SimpleRecyclerView_itemInterval = 4;

    public static int SimpleRecyclerView_itemWidth = 5;

    public static int SimpleRecyclerView_layoutId = 6;

    public static int SimpleRecyclerView_mEmptyText = 7;

    public static int SimpleRecyclerView_spanCount = 8;

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886082;

    public static int network_security_config = 2131886083;

    private xml() {}
  }
}
