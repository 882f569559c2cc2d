/*
 * Declares callbacks that an implementing class must provide. Each takes a single String and
 * returns nothing. The interface has no logic, fields or required call order, so the caller and
 * the implementer decide the payload format and the sequence of calls.
 */
package com.lorrizo.tomobox.feature.core.service;

/**
 * No method returns a value, so any reply to a call has to leave the implementation by some other
 * path than a return.
 */
public interface IUnityService {

  void unityDidLaunch(String message);

  void killApp(String message);

  void playerPurchase(String message);

  void playerRestore(String message);

  void fcmToken(String message);

  void oldSignAuth(String message);

  void IAPProductsInit(String message);

  void RoomInit(String message);

  void StartConnect(String message);

  void Disconnect(String message);

  void RoomTxtInput(String message);

  void CreateResponse(String message);

  void showKeyboard(String message);

  void SetAudioSpeakerEnable(String message);

  void SetMicphoneEnable(String message);

  void CreateTxtChat(String message);

  void onBoardPage(String message);

  void requestAutthorization(String message);

  void getSignInAuth(String message);

  void refreshIconBadgeNumber(String message);

  void getBaseInfo(String message);

  /**
   * Deprecation does not remove this method from the contract, so every implementer still has to
   * supply a body for it.
   */
  @Deprecated
  void openSystemAlbum(String message);

  void showVersionCode(String message);

  void hideVersionCode(String message);

  void getDevice(String message);

  void getPurchaseInfo(String message);

  void getVipInfo(String message);

  /**
   * The parameter is named json, but its type is a plain String like the others, so nothing here
   * checks its shape.
   */
  void openWebview(String json);

  void getPhoneQuickInfo(String message);

  void getPhoneQuickToken(String message);

  void getAvailableFreeSpace(String message);

  void replyUserInfo(String message);

  void playScore(String message);

  void SetVoiceType(String message);

  void EnterRoom(String message);

  void ExitRoom(String message);

  void sendEmail(String message);

  void saveMediaToLocal(String message);

  void openMediaPicker(String message);

  void PurchaseCoins(String message);

  void startBillingFlow(String message);

  void logout(String message);

  void RequestHealthAuthorization(String message);

  void GetStepCount(String message);

  void RoomSwitch(String message);

  void inputInit(String message);

  void inputDestroy(String message);

  void inputExecute(String message);

  void forceToSpeaker(String message);

  void RoomCustomData(String message);
}
