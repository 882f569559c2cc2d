/*
 * Checks that BleDataSplitter cuts a string into MTU-sized packets, each with a header. It also
 * checks that PacketAssembler returns the whole message only once all of its packets are in,
 * whatever their order. It drops duplicates and malformed frames without losing its state.
 */
package cn.dalrino.biyoudideshijie.extend.ble.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleDataSplitterTest {

    private static String text(int n) {
        char[] c = new char[n];
        Arrays.fill(c, 'x');
        return new String(c);
    }

    @Test
    public void splitsByMtuAndReassemblesOutOfOrder() {
        // 1201 one-byte characters at an MTU of 512 become 500 + 500 + 201 payload bytes, so three
        // packets.
        String data = text(1201);
        List<byte[]> packets = BleDataSplitter.INSTANCE.splitData(data, 512, BleDataSplitter.TYPE_WIFI_CONFIG);
        assertEquals(3, packets.size());
        assertEquals(BleDataSplitter.HEADER_SIZE + 500, packets.get(0).length);

        BleDataSplitter.PacketAssembler assembler = new BleDataSplitter.PacketAssembler();
        // Until every index is in, addPacket returns null.
        assertNull(assembler.addPacket(packets.get(0)));
        assertNull(assembler.addPacket(packets.get(2)));
        // A repeated packet is ignored and does not complete or spoil the message.
        assertNull(assembler.addPacket(packets.get(2)));
        // The missing middle packet completes the message, though it arrived last.
        BleDataSplitter.AssembledData whole = assembler.addPacket(packets.get(1));
        assertNotNull(whole);
        assertEquals(BleDataSplitter.TYPE_WIFI_CONFIG, whole.getType());
        assertEquals(data, whole.getData());
    }

    @Test
    public void dropsShortForeignAndOutOfRangeFrames() {
        BleDataSplitter.PacketAssembler assembler = new BleDataSplitter.PacketAssembler();
        // Three bytes are shorter than a header and are dropped.
        assertNull(assembler.addPacket(new byte[]{1, 2, 3}));
        byte[] foreign = BleDataSplitter.INSTANCE.splitData("hi", 512, BleDataSplitter.TYPE_DATA).get(0);
        // With its first byte changed to 0, the frame is no longer taken as one of this splitter's
        // frames.
        foreign[0] = 0;
        assertNull(assembler.addPacket(foreign));
        byte[] badSeq = BleDataSplitter.INSTANCE.splitData("hi", 512, BleDataSplitter.TYPE_DATA).get(0);
        badSeq[8] = 5; // index 5 of a single-packet message
        assertNull(assembler.addPacket(badSeq));
        // The rejected frames left the assembler usable: a valid single packet still yields its
        // text.
        assertEquals("hi", assembler.addPacket(
                BleDataSplitter.INSTANCE.splitData("hi", 512, BleDataSplitter.TYPE_DATA).get(0)).getData());
    }
}
