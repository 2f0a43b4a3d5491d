/*
 * Stand-in for the app's whole remote backend, which cannot be had here: one local process that serves
 *   - HTTP on 127.0.0.1:80 (Api): the REST API under /2.0.0 (-Dapi.base=http://127.0.0.1/2.0.0 in the app),
 *     the Qiniu upload host (POST /, /mkblk, /bput, /mkfile; -Dupload.host=127.0.0.1), the image hosts
 *     (GET /<id>), the APK download, the company page (GET /) and the SMS vendor (POST /sms/send);
 *   - socket.io on 127.0.0.1:3001 (Chat): the chat server im.example:3001;
 *   - SNTP on 127.0.0.1:123/udp: the time server 0.asia.pool.ntp.org, answering with this machine's clock.
 * Every name the app uses is pointed at 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file). Data lives in memory
 * (Store); hospitals come from stubs/hospitals.json.
 *
 * The other side (the pet owners' app and the admin, not part of this project), JSON in and out, port 80:
 *   GET  /_admin/sms?phone=P                 last SMS sent to P: {"phone","code","text"}
 *   POST /_admin/doctor    {"id"|"phone", "status": 2|4|5}   approve / block (+ evt doctor_block_notify) / refuse
 *   POST /_admin/feedback  {"id": feedback id, "reply"}       operator reply, listed as its own entry
 *   POST /_admin/upgrade   {"version", "description"}         publish a newer app version (served as an APK)
 *   POST /_admin/fail      {"path": e.g. "hospital/search"}   the next request of that REST path answers 500
 *   POST /_owner/question  {"user_id"? | "owner": {"phone","nickname","sex","avatar": base64}?,
 *                           "pet": {"nickname","breed","species","sex","birth","weight","is_sterilized","photo": base64}?,
 *                           "symptom", "appetite"?, "is_expelled"?, "is_vaccinated"?, "photos": [base64]?}
 *                          -> the Question; evt question to every connected approved doctor
 *   POST /_owner/message   {"qid", "type": "text"|"pic", "body" | "image": base64, "width"?, "height"?}
 *                          -> the stored message, sent to the doctor as usr
 *   GET  /_owner/messages?qid=Q              the conversation as the owner sees it
 *   POST /_owner/close     {"qid", "solution"?}               -> evt question_close_notify to the doctor
 *   POST /_owner/evaluate  {"qid", "evaluation": 0|1|2, "user_comment"}   -> evt question_evaluate_notify
 * A second POST /2.0.0/doctor/login of the same doctor ends the earlier session (evt user_login_in_other_place).
 *
 * Start by hand from the project folder: mvn -q test-compile, mvn -q dependency:build-classpath
 * -Dmdep.outputFile=/tmp/cp -Dmdep.includeScope=test, then (in a terminal of its own, as root for ports 80/123)
 * java -cp target/test-classes:target/classes:$(cat /tmp/cp) backend.BackendServer [hospitals.json].
 * It exits quietly when port 80 is taken (a copy is running) and stops when the process that started it ends.
 */
package backend;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class BackendServer {

	public static void main(String[] args) throws Exception {
		Store store = new Store(args.length > 0 ? args[0] : "stubs/hospitals.json");
		Chat chat = new Chat(store, 3001);
		Api api = new Api(store, chat);
		try {
			startHttp(api, 80);
		} catch (BindException e) {
			System.out.println("backend: port 80 in use, a running copy serves it");
			System.exit(0);
		}
		ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
		chat.start();
		try {
			DatagramSocket ntp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
			Thread sntp = new Thread(() -> serveTime(ntp), "sntp");
			sntp.setDaemon(true);
			sntp.start();
		} catch (BindException e) {
			System.out.println("backend: UDP port 123 in use, SNTP left to its owner");
		}
		System.out.println("backend: HTTP 127.0.0.1:80, socket.io 127.0.0.1:3001, SNTP 127.0.0.1:123/udp");
	}

	/** HTTP/1.1 (netty keeps header names as written: the upload SDK wants exactly "X-Reqid"). */
	private static void startHttp(Api api, int port) throws BindException {
		ServerBootstrap b = new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup(4))
				.channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 << 20),
								new SimpleChannelInboundHandler<FullHttpRequest>() {
									@Override
									protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
										FullHttpResponse resp = api.handle(req);
										boolean keepAlive = HttpUtil.isKeepAlive(req);
										HttpUtil.setKeepAlive(resp, keepAlive);
										if (keepAlive) {
											ctx.writeAndFlush(resp);
										} else {
											ctx.writeAndFlush(resp).addListener(ChannelFutureListener.CLOSE);
										}
									}
								});
					}
				});
		try {
			b.bind("127.0.0.1", port).sync();
		} catch (Exception e) {
			if (e instanceof BindException) {
				throw (BindException) e;
			}
			throw new IllegalStateException(e);
		}
	}

	/** SNTP (RFC 4330) server mode: the client's transmit time as originate, this machine's clock for the rest. */
	private static void serveTime(DatagramSocket socket) {
		byte[] buf = new byte[512];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				long received = System.currentTimeMillis();
				if (in.getLength() < 48) {
					continue;
				}
				byte[] out = new byte[48];
				int version = (buf[0] >> 3) & 7;
				out[0] = (byte) ((version == 0 ? 4 : version) << 3 | 4); // LI 0, mode 4 (server)
				out[1] = 1; // stratum 1: a reference clock
				out[2] = buf[2];
				out[3] = (byte) -20; // precision about a microsecond
				out[12] = 'L'; out[13] = 'O'; out[14] = 'C'; out[15] = 'L';
				writeTime(out, 16, received);
				System.arraycopy(buf, 40, out, 24, 8);
				writeTime(out, 32, received);
				writeTime(out, 40, System.currentTimeMillis());
				InetAddress to = in.getAddress();
				socket.send(new DatagramPacket(out, out.length, to, in.getPort()));
			} catch (Exception e) {
				if (socket.isClosed()) {
					return;
				}
			}
		}
	}

	/** An NTP timestamp: seconds since 1900 and a 32-bit fraction, big-endian. */
	private static void writeTime(byte[] b, int off, long millis) {
		long seconds = millis / 1000 + 2208988800L;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (seconds >> (24 - 8 * i));
			b[off + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
