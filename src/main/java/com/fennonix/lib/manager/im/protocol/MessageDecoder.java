package com.fennonix.lib.manager.im.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import com.fennonix.lib.manager.common.utils.ByteUtils;

import java.util.List;

/**
 * Netty 解码器
 *
 */
// Not @Sharable: ByteToMessageDecoder keeps per-channel state and refuses to be shared.
public class MessageDecoder extends ByteToMessageDecoder {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in,
						  List<Object> out) throws Exception {

		try {

			// Capacity is not the number of readable bytes, so this check does not prove that a
			// 4-byte header has arrived.
			int len = in.capacity();
			if (len < 2) {
				ctx.close();
				return;
			}
			ByteBuf tempByteBuf = null;

			// 判断包头
			int iIndex = in.readerIndex();
			tempByteBuf = copyBuffer(ctx, in, iIndex, 4);
			in.readerIndex(iIndex + 4);
			byte[] bLength = new byte[4];
			tempByteBuf.readBytes(bLength);
			int iLength = ByteUtils.bytesToInt(bLength);
			// A length that is negative or larger than the bytes that have arrived closes the
			// connection; nothing waits for more data.
			if (iLength < 0 || iLength > in.readableBytes()) {
				ctx.close();
				return;
			}

			// 取得body的数据
			tempByteBuf = copyBuffer(ctx, in, in.readerIndex(), iLength);
			byte[] bData = new byte[iLength];
			tempByteBuf.readBytes(bData);

			// 打包为packet发放给下一个handler处理，当前channelHanlder处理完毕后，如果后面有handler就会继续处理
			out.add(ByteUtils.bytesToString(bData));
		} finally {
			// The whole buffer is cleared whether or not the frame was used, so each read yields
			// at most one message and any extra bytes are dropped.
			in.clear();
		}
	}

	/**
	 * netty框架中的字节拷贝
	 */
	protected ByteBuf copyBuffer(ChannelHandlerContext ctx, ByteBuf in,
			int index, int length) {
		// The copied buffer is allocated but never released here.
		ByteBuf tempByteBuf = ctx.alloc().buffer(length);
		tempByteBuf.writeBytes(in, index, length);
		return tempByteBuf;
	}

}
