/*
 * Stateless encoder that writes each outgoing String as a 4-byte length header followed by its
 * body bytes, the same header that MessageDecoder reads back; having no per-channel state lets it
 * be Sharable.
 */
package com.fennonix.lib.manager.im.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import com.fennonix.lib.manager.common.utils.ByteUtils;

/**
 * Netty 编码器
 *
 */
@ChannelHandler.Sharable
public class MessageEncoder extends MessageToByteEncoder {

	@Override
	protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out)
			throws Exception {

		String src = (String) msg;
		writeFrame(ctx, src, out);
	}

	/**
	 * 真正的写数据帧的函数：头部为长度
	 *
	 */
	protected void writeFrame(ChannelHandlerContext ctx, String src, ByteBuf out) throws Exception {
		if (src != null) {
			try {
				byte[] srcArray = ByteUtils.stringToBytes(src);
				// The header holds the byte count, not the character count.
				byte[] head = ByteUtils.intToBytes(srcArray.length);
				byte[] data = new byte[head.length + srcArray.length];
				System.arraycopy(head, 0, data, 0, head.length);
				System.arraycopy(srcArray, 0, data, head.length, srcArray.length);
				out.writeBytes(data);
			} catch (Exception e) {
				// On failure the exception is only printed and nothing is written, so the message
				// is dropped.
				e.printStackTrace();
			}
		}
	}

}
