// Stand-in of the cloud-disk server (stubs/), for tests and tries on this machine only.
package standin;

import com.qihoo.yunpan.sdk.android.util.DesUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer): sign-in, session and user methods.
 * Sign-in is a plain stand-in of the sign-in service: it keeps accounts by e-mail and the MD5 of
 * the password, hands out Q/T pairs, and reads the login `param` with the SDK's own DES scheme.
 */
final class Accounts {

	private final StandInServer server;
	/** captcha ids handed out and not used yet */
	private final Set<String> captchas = ConcurrentHashMap.newKeySet();

	Accounts(StandInServer server) {
		this.server = server;
		server.register("UserIntf.getCaptcha", this::getCaptcha);
		server.register("UserIntf.registerByEmail", this::register);
		server.register("UserIntf.login", this::login);
		server.register("Webapi.active", this::active);
		server.register("User.queryConfig", this::config);
		server.register("User.getConfig", this::config);
		server.register("User.login", this::userLogin);
		server.register("User.getUserDetail", this::userDetail);
		server.register("User.getUserLevelInfo", this::userLevel);
		server.register("Task.commonTask", this::commonTask);
	}

	/** a PNG of one colour, w x h */
	static byte[] png(int w, int h, Color color) throws Exception {
		BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void getCaptcha(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String sc = State.random();
		captchas.add(sc);
		reply.raw = png(Integer.parseInt(request.param("width")), Integer.parseInt(request.param("height")), Color.LIGHT_GRAY);
		reply.contentType = "image/png";
		reply.headers.put("sc", sc);
	}

	/** a captcha given with uc/sc must be one handed out; each is good once */
	private boolean captchaOk(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String sc = request.param("sc");
		if (!sc.equals("") && !captchas.remove(sc)) {
			reply.error("1010", "captcha invalid");
			return false;
		}
		return true;
	}

	private void register(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String email = request.param("loginemail");
		String password = request.param("password");
		if (!captchaOk(request, reply)) {
			return;
		}
		if (email.equals("") || password.equals("")) {
			reply.error("1001", "email and password needed");
			return;
		}
		State.User user = server.state.new User(email, password);
		if (server.state.usersByEmail.putIfAbsent(email, user) != null) {
			reply.error("1037", "email already registered");
			return;
		}
		server.state.usersByQid.put(user.qid, user);
		signedIn(user, reply);
	}

	private void login(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		if (!captchaOk(request, reply)) {
			return;
		}
		String param = new DesUtil().decryptDES(request.param("param"));
		String name = "";
		String password = "";
		for (String pair : param.split("&")) {
			if (pair.startsWith("username=")) {
				name = pair.substring(9);
			} else if (pair.startsWith("password=")) {
				password = pair.substring(9);
			}
		}
		State.User user = server.state.usersByEmail.get(name);
		if (user == null || !user.passwordMd5.equals(password)) {
			reply.error("1036", "wrong account or password");
			return;
		}
		signedIn(user, reply);
	}

	/** qid, Q and T in the body and Q/T as cookies */
	private void signedIn(State.User user, StandInServer.Reply reply) throws Exception {
		String[] qt = user.newCookie();
		reply.json.put("user", new JSONObject().put("qid", user.qid));
		reply.json.put("Q", qt[0]);
		reply.json.put("T", qt[1]);
		reply.setCookies.add("Q=" + qt[0] + "; path=/");
		reply.setCookies.add("T=" + qt[1] + "; path=/");
	}

	/** the user of the q/t cookies; null after answering the cookie-invalid errno */
	private State.User byCookie(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.state.byCookie(request.param("q"), request.param("t"));
		if (user == null) {
			reply.error("2008", "Q/T invalid");
		}
		return user;
	}

	private void active(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = byCookie(request, reply);
		if (user != null) {
			user.activated = true;
			reply.error("0", "activated");
		}
	}

	private void config(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = byCookie(request, reply);
		if (user == null) {
			return;
		}
		String own = server.address();
		JSONObject addr = new JSONObject();
		for (String name : new String[] {"dl", "api", "q", "wapi", "up"}) {
			addr.put(name, new JSONArray().put(new JSONObject().put("http", own).put("https", own)));
		}
		reply.data().put("cid", user.qid).put("addr", addr);
	}

	private void userLogin(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = byCookie(request, reply);
		if (user == null) {
			return;
		}
		if (!user.activated) {
			reply.error("2014", "not activated");
			return;
		}
		reply.data().put("qid", user.qid).put("token", user.newToken());
	}

	private void userDetail(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String size = request.param("user_img_size");
		reply.data().put("qid", user.qid)
				.put("userName", user.email)
				.put("nickName", user.email.split("@")[0])
				.put("status", user.activated ? "1" : "0")
				.put("level", level(user))
				.put("total_size", 5L * 1024 * 1024 * 1024 + user.rewardSize)
				.put("used_size", user.tree.usedSize())
				.put("count_node", user.tree.nodes.size() - 1)
				.put("image_url", "http://" + server.address() + "/avatar/" + user.qid + ".png?size=" + size);
	}

	private static int level(State.User user) {
		return (int) (user.rewardExp / 100) + 1;
	}

	private void userLevel(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		int level = level(user);
		reply.data().put("level", level)
				.put("nextlevel", level + 1)
				.put("exp", user.rewardExp)
				.put("nextexp", level * 100L)
				.put("current_level_minexp", (level - 1) * 100L)
				.put("upgrade_exp", level * 100L - user.rewardExp)
				.put("upgrade_progress", (int) (user.rewardExp % 100));
	}

	/** each task rewards a user once: 100 MB and 50 exp */
	private void commonTask(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String task = request.param("task_id");
		synchronized (user) {
			if (task.equals("") || user.tasksDone.contains(task)) {
				reply.error("3001", "task done already");
				return;
			}
			user.tasksDone.add(task);
			user.rewardSize += 100L * 1024 * 1024;
			user.rewardExp += 50;
		}
		reply.data().put("reward_size", 100L * 1024 * 1024).put("reward_exp", 50);
	}

	/** /avatar/<qid>.png?size=WxH: the user's avatar */
	void serveAvatar(String path, StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String qid = path.substring("/avatar/".length()).replace(".png", "");
		if (!server.state.usersByQid.containsKey(qid)) {
			reply.status = 404;
			reply.raw = new byte[0];
			return;
		}
		String[] size = request.param("size").split("_");
		int w = size.length == 2 ? Integer.parseInt(size[0]) : 48;
		reply.raw = png(w, w, Color.ORANGE);
		reply.contentType = "image/png";
	}
}
