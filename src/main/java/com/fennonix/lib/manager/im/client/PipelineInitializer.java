package com.fennonix.lib.manager.im.client;

import com.fennonix.lib.manager.im.protocol.MessageDecoder;
import com.fennonix.lib.manager.im.protocol.MessageEncoder;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

/**
 * 初始化连接的处理链：解码器（长度头+字符串） -> 编码器 -> 业务处理器
 */
public class PipelineInitializer extends ChannelInitializer<SocketChannel> {

    private final ClientHandler clientHandler;

    public PipelineInitializer(ClientHandler clientHandler) {
        this.clientHandler = clientHandler;
    }

    @Override
    protected void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        // Order matters. Inbound bytes pass the decoder before the handler, and messages the
        // handler writes pass through the encoder on the way out.
        pipeline.addLast("decoder", new MessageDecoder());
        pipeline.addLast("encoder", new MessageEncoder());
        // The same clientHandler instance is added to every channel this initializer sets up.
        pipeline.addLast("handler", clientHandler);
    }
}
