package com.fennonix.lib.manager.im.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * IM frames as TCP hands them to the decoder: a frame may come in pieces over several reads, and several frames
 * may come in one read. Each frame comes out once, whole, in order, and the connection stays open.
 */
public class MessageDecoderTest {

    @Test
    public void framesComeOutWholeWhateverTheReadsCutThemInto() {
        String chat = "{\"type\":13,\"contentType\":0,\"content\":\"{\\\"type\\\":0,\\\"content\\\":\\\"沙发有现货吗\\\"}\"}";
        String heartbeat = "{\"type\":432}";
        String ping = "{\"type\":187,\"contentType\":1}";
        ByteBuf first = encode(chat);
        ByteBuf second = encode(heartbeat);
        ByteBuf third = encode(ping);

        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
        List<Object> decoded = new ArrayList<>();
        // two bytes of the first frame's length, then the rest of its length and part of its body
        in.writeInbound(first.readRetainedSlice(2));
        // Draining after every write lets the check below catch any frame let out before it was
        // whole.
        drain(in, decoded);
        in.writeInbound(first.readRetainedSlice(7));
        drain(in, decoded);
        assertTrue("nothing before the first frame is whole: " + decoded, decoded.isEmpty());
        // the rest of the first frame together with the second and third frames
        in.writeInbound(Unpooled.wrappedBuffer(first, second, third));
        drain(in, decoded);

        // Array equality also fails when a frame comes out twice, goes missing or comes out of
        // order.
        assertArrayEquals(new Object[]{chat, heartbeat, ping}, decoded.toArray());
        assertTrue(in.isOpen());
    }

    /**
     * Only the first outbound buffer is taken, so this holds only while the encoder writes one
     * buffer per message.
     */
    private static ByteBuf encode(String body) {
        EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder());
        out.writeOutbound(body);
        return out.readOutbound();
    }

    private static void drain(EmbeddedChannel channel, List<Object> into) {
        Object message;
        while ((message = channel.readInbound()) != null) {
            into.add(message);
        }
    }
}
