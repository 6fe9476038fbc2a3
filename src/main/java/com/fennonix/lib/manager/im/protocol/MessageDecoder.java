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

		{

			// Until the 4-byte header has arrived nothing is read; decode is called again when more bytes come.
			int len = in.readableBytes();
			if (len < 4) {
				return;
			}
			ByteBuf tempByteBuf = null;

			// 判断包头
			int iIndex = in.readerIndex();
			tempByteBuf = copyBuffer(ctx, in, iIndex, 4);
			in.readerIndex(iIndex + 4);
			byte[] bLength = new byte[4];
			tempByteBuf.readBytes(bLength);
			tempByteBuf.release();
			int iLength = ByteUtils.bytesToInt(bLength);
			// A negative length closes the connection; a body that has not fully arrived is left in
			// the buffer (header included) until the next read brings the rest.
			if (iLength < 0) {
				in.clear();
				ctx.close();
				return;
			}
			if (iLength > in.readableBytes()) {
				in.readerIndex(iIndex);
				return;
			}

			// 取得body的数据
			tempByteBuf = copyBuffer(ctx, in, in.readerIndex(), iLength);
			in.skipBytes(iLength);
			byte[] bData = new byte[iLength];
			tempByteBuf.readBytes(bData);
			tempByteBuf.release();

			// 打包为packet发放给下一个handler处理，当前channelHanlder处理完毕后，如果后面有handler就会继续处理
			// Only this frame's bytes are consumed: ByteToMessageDecoder calls decode again for any
			// further frame that came in the same read.
			out.add(ByteUtils.bytesToString(bData));
		}
	}

	/**
	 * netty框架中的字节拷贝
	 */
	protected ByteBuf copyBuffer(ChannelHandlerContext ctx, ByteBuf in,
			int index, int length) {
		// The caller releases the copied buffer once it has read it.
		ByteBuf tempByteBuf = ctx.alloc().buffer(length);
		tempByteBuf.writeBytes(in, index, length);
		return tempByteBuf;
	}

}
