/*
 * Stand-in for the app's IM server (its host and port come in the log-in answer). It speaks the app's own frame
 * format, through the app's MessageDecoder/MessageEncoder (a 4-byte length, then a JSON MessageTemplate body),
 * listens on this machine only, accepts a client's log-in frame (type 1) when its token belongs to a session the
 * backend stand-in opened, answers heartbeats (443) and passes messages on to the account they name. It keeps each
 * account's links (from its log-in frame to the link's close), from which the online statistics count minutes.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.im.protocol.MessageDecoder;
import com.fennonix.lib.manager.im.protocol.MessageEncoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

public class ImServer {

    /** Tells which account a token belongs to (the backend's sessions), or null. */
    public interface Sessions {
        String accountOf(String token);
    }

    private final Sessions sessions;
    private final Map<String, Channel> online = new ConcurrentHashMap<>();
    private final List<String> received = new ArrayList<>();
    /** Per account, its links' spans: {start, end}, end 0 while the link is open. */
    private final Map<String, List<long[]>> links = new ConcurrentHashMap<>();
    private EventLoopGroup group;
    private Channel serverChannel;

    public ImServer(Sessions sessions) {
        this.sessions = sessions;
    }

    public ImServer start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(2);
        serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new MessageDecoder(), new MessageEncoder(), new Handler());
                    }
                }).bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
        return this;
    }

    public int port() {
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    public void stop() {
        if (serverChannel != null) {
            serverChannel.close();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    public boolean isOnline(String account) {
        Channel channel = online.get(account);
        return channel != null && channel.isActive();
    }

    /** The minutes the account was linked within [from, to): each minute begun on a link counts. */
    public synchronized int onlineMinutes(String account, long from, long to) {
        long millis = 0;
        for (long[] link : links.getOrDefault(account, java.util.Collections.emptyList())) {
            long end = link[1] == 0 ? System.currentTimeMillis() : link[1];
            millis += Math.max(0, Math.min(end, to) - Math.max(link[0], from));
        }
        return (int) ((millis + 59999) / 60000);
    }

    /** The frames clients have sent, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Sends a frame of the given type and content to an account; false when it is not connected. */
    public boolean deliver(String account, int type, int contentType, Object content) {
        Channel channel = online.get(account);
        if (channel == null || !channel.isActive()) {
            return false;
        }
        JSONObject frame = new JSONObject(true);
        frame.put("type", type);
        frame.put("contentType", contentType);
        frame.put("msgId", System.nanoTime());
        frame.put("content", content instanceof String ? content : JSON.toJSONString(content));
        channel.writeAndFlush(frame.toJSONString());
        return true;
    }

    /**
     * Sends a whole frame to an account: the fields the app's PushCoreService reads (type, contentType, content,
     * from, to, fromRole, toRole, msgId, sendTime, groupId) at the frame's top. False when it is not connected.
     */
    public boolean deliverFrame(String account, JSONObject frame) {
        Channel channel = online.get(account);
        if (channel == null || !channel.isActive()) {
            return false;
        }
        JSONObject copy = new JSONObject(true);
        copy.putAll(frame);
        if (copy.get("msgId") == null) {
            copy.put("msgId", System.nanoTime());
        }
        channel.writeAndFlush(copy.toJSONString());
        return true;
    }

    private void linkEnded(String account) {
        for (long[] link : links.getOrDefault(account, java.util.Collections.emptyList())) {
            if (link[1] == 0) {
                link[1] = System.currentTimeMillis();
            }
        }
    }

    private class Handler extends SimpleChannelInboundHandler<Object> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            String text = String.valueOf(msg);
            synchronized (ImServer.this) {
                received.add(text);
            }
            JSONObject frame = JSON.parseObject(text);
            int type = frame.getIntValue("type");
            if (type == 1) {
                Object content = frame.get("content");
                JSONObject auth = content instanceof JSONObject ? (JSONObject) content
                        : JSON.parseObject(String.valueOf(content));
                String account = auth == null ? null : sessions.accountOf(auth.getString("token"));
                if (account == null) {
                    reply(ctx, 111, 0, "token invalid");
                    ctx.close();
                    return;
                }
                if (online.put(account, ctx.channel()) != ctx.channel()) {
                    synchronized (ImServer.this) {
                        linkEnded(account);
                        links.computeIfAbsent(account, a -> new ArrayList<>()).add(new long[]{System.currentTimeMillis(), 0});
                    }
                }
                reply(ctx, 432, 0, "");
            } else if (type == 443) {
                reply(ctx, 432, 0, "");
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            for (String account : online.keySet()) {
                if (online.remove(account, ctx.channel())) {
                    synchronized (ImServer.this) {
                        linkEnded(account);
                    }
                }
            }
        }

        private void reply(ChannelHandlerContext ctx, int type, int contentType, String content) {
            JSONObject frame = new JSONObject(true);
            frame.put("type", type);
            frame.put("contentType", contentType);
            frame.put("content", content);
            ctx.writeAndFlush(frame.toJSONString());
        }
    }
}
