package com.fennonix.lib.manager.im.protocol;

import static org.junit.Assert.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import org.junit.Test;

/** An IM frame written by the app's encoder is read back whole by its decoder. */
public class FrameCodecTest {

    @Test
    public void frameRoundTripsThroughEncoderAndDecoder() {
        String body = "{\"type\":13,\"content\":\"你好, customer\"}";
        EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder());
        out.writeOutbound(body);
        ByteBuf frame = out.readOutbound();
        assertEquals(4 + body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length, frame.readableBytes());

        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
        in.writeInbound(frame);
        assertEquals(body, in.readInbound());
    }
}
