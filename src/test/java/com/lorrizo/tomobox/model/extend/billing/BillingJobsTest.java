/*
 * Runs the billing calls Unity makes through the booted host against the store double, checks the
 * replies sent through UnityPlayer, and exercises the buttons of the billing test screen. Messages
 * are cleared before boot, so replies sent while starting, such as the VIP info, can still be
 * read. reply() returns the parsed data of the newest message with a given function name.
 * callSeeingStore() captures what the store double prints during a call, which is how the purchase
 * flows' product, plan, account and profile ids are checked.
 */
package com.lorrizo.tomobox.model.extend.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.view.TestActivity;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.Host;

/** Prices, VIP status and restore, subscription and coin purchases, and the billing test screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @Before
    public void boot() {
        UnityPlayer.clearSentMessages();
        host = Host.boot();
    }

    @After
    public void shutdown() {
        host.shutdown();
    }

    /** The data of the last reply named funcName. */
    private static JsonObject reply(String funcName) {
        List<String[]> sent = UnityPlayer.sentMessages();
        // Newest first, matching on the function name whatever object received the message, and
        // parsing the nested JSON in the data field.
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject m = JsonParser.parseString(sent.get(i)[2]).getAsJsonObject();
            if (funcName.equals(m.get("funcName").getAsString())) {
                return JsonParser.parseString(m.get("data").getAsString()).getAsJsonObject();
            }
        }
        throw new AssertionError(funcName + " was not sent");
    }

    /** Runs a Unity call and returns what the store printed meanwhile. */
    private String callSeeingStore(String method, String param) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // An auto-flushing stream, so everything printed during the call lands in the buffer.
        System.setOut(new PrintStream(seen, true));
        try {
            host.call(method, param);
        } finally {
            // Restored in finally, so a failing call does not leave later output captured.
            System.setOut(out);
        }
        return seen.toString();
    }

    @Test
    public void pricesInRequestOrder() {
        host.call("getPurchaseInfo", "{\"vipIds\":[\"skinzy-sub-weekly\",\"skinzy-sub-annualy-original\",\"tomoboxcoins100\",\"unknownId\"]}");

        JsonArray products = reply("getPurchaseInfo").getAsJsonArray("products");
        // There is one product per requested id, in request order, even for an id the store does
        // not know.
        assertEquals(4, products.size());
        JsonObject weekly = products.get(0).getAsJsonObject();
        assertEquals("skinzy-sub-weekly", weekly.get("productId").getAsString());
        assertEquals("1.99", weekly.get("price").getAsString());
        assertEquals("$", weekly.get("currencySymbol").getAsString());
        assertEquals("USD", weekly.get("currencyCode").getAsString());
        assertEquals("39.99", products.get(1).getAsJsonObject().get("price").getAsString());
        assertEquals("0.99", products.get(2).getAsJsonObject().get("price").getAsString());
        assertEquals("unknownId", products.get(3).getAsJsonObject().get("productId").getAsString());
        // An unknown id keeps its id and gets an empty price.
        assertEquals("", products.get(3).getAsJsonObject().get("price").getAsString());
    }

    @Test
    public void vipInfoOnResumeAndRestoreAreUnpaid() {
        // No call is made here: the getVipInfo reply was sent while the host started.
        assertEquals(0, reply("getVipInfo").get("isVip").getAsInt());
        host.call("playerRestore", "{}");

        JsonObject restored = reply("RestoreSuccess");
        assertEquals(0, restored.get("isVip").getAsInt());
        // A restore finds no paid subscription but reports that the free VIP chance is still
        // there.
        assertEquals(1, restored.get("hasFreeVipChance").getAsInt());
    }

    @Test
    public void subscriptionPurchaseEndsUnpaid() {
        String store = callSeeingStore("playerPurchase", "{\"vipId\":\"skinzy-sub-weekly\",\"deviceId\":\"dev-1\"}");

        // The store receives the VIP product with the weekly plan and its trial offer, the device
        // id as account and the requested vipId as profile.
        assertTrue(store, store.contains(
                "PLAY billingFlow tomoboxvip skinzy-sub-weekly/weekly-free-trial account=dev-1 profile=skinzy-sub-weekly"));
        // No payment happens, so the purchase answers PurchaseFail with isVip 0.
        assertEquals(0, reply("PurchaseFail").get("isVip").getAsInt());
    }

    @Test
    public void coinPurchaseEndsUnpaid() {
        String store = callSeeingStore("PurchaseCoins", "{\"productID\":\"tomoboxcoins100\",\"budOrderID\":\"o-1\"}");

        // Coins go to the coin product with the option id, the order id as account, and a profile
        // naming type, product, option and consume.
        assertTrue(store, store.contains(
                "PLAY billingFlow tomoboxcoins tomoboxcoins100 account=o-1 profile=inapp:tomoboxcoins:tomoboxcoins100:consume"));
        JsonObject completed = reply("PurchaseCoinsCompleted");
        assertEquals("tomoboxcoins100", completed.get("productID").getAsString());
        assertEquals("o-1", completed.get("budOrderID").getAsString());
        // Without a real payment, the transaction id stays empty.
        assertEquals("", completed.get("transactionID").getAsString());
    }

    /** The logged paths of the gallery's picks. */
    private static List<String> pickedPaths() {
        // Takes the text after the marker, up to the first line break, from each matching log
        // message.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("handleImageUri -> "))
                .map(l -> l.msg.split("handleImageUri -> ")[1].split("\n")[0]).collect(Collectors.toList());
    }

    @Test
    public void testScreenButtonsRunTheirBillingCalls() throws IOException {
        host.line(":start " + TestActivity.class.getName());
        // Gives the new screen a second of looper time to send its first price request.
        host.pump(1000);
        TestActivity screen = host.find(TestActivity.class);
        assertEquals("skinzy-sub-weekly", reply("getPurchaseInfo").getAsJsonArray("products")
                .get(0).getAsJsonObject().get("productId").getAsString());

        // Cleared so the checks below see only replies to the button clicks.
        UnityPlayer.clearSentMessages();
        screen.<Button>findViewById(R.id.btnGetSubStatus).performClick();
        screen.<Button>findViewById(R.id.btnRestore).performClick();
        screen.<Button>findViewById(R.id.btnGetSubScription).performClick();
        screen.<Button>findViewById(R.id.btnSubscription).performClick();
        host.pump(1000);

        assertEquals(0, reply("getVipInfo").get("isVip").getAsInt());
        assertEquals(0, reply("RestoreSuccess").get("isVip").getAsInt());
        // The subscription list button requests its own price list, whose second product costs
        // 4.99.
        assertEquals("4.99", reply("getPurchaseInfo").getAsJsonArray("products")
                .get(1).getAsJsonObject().get("price").getAsString());
        assertEquals(0, reply("PurchaseFail").get("isVip").getAsInt());

        host.line(":tap btnOpenGallery");
        // With no media on the device, the gallery picks nothing.
        assertEquals(List.of(), pickedPaths());
        for (String name : new String[] {"first.jpg", "second.jpg"}) {
            File photo = tmp.newFile(name);
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpeg", photo);
            // Each JPEG is added as device media, with second.jpg added last.
            host.line(":media " + photo);
        }
        host.line(":tap btnOpenGallery");
        // Only the most recently added photo is picked.
        assertEquals(List.of(new File(tmp.getRoot(), "second.jpg").getPath()), pickedPaths());
    }
}
