// Stands in for the app's backend: the answers of the /Interface/*.aspx calls, read off the app's callers.
package backend;

import static backend.Backend.find;
import static backend.Backend.pick;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** One request against the store; {@link #call} answers a JsonElement, an HTML String, or null (404). */
class Api {
	static final String[] PRODUCT = {"id", "name", "notes", "price", "grade", "pic_xt", "shopla", "shoplo", "company", "shopid"};
	static final String[] SHOP = {"id", "name", "price", "notes", "hits", "shopid", "shoppic", "shopadd", "shopphone", "shopfax",
			"factoryadd", "factoryphone", "factoryfax", "site", "qq", "p_name", "shopla", "shoplo", "factoryla", "factorylo"};
	static final String[] JOB = {"id", "hyname", "dy", "cz", "neednum", "date", "hits", "company", "c_add", "c_name", "c_phone", "c_lo", "c_la"};
	static final String[] LOGISTICS = {"id", "title", "notes", "content", "pic", "star", "latitude", "longitude", "address", "mobile"};
	static final String[] MARKET = {"id", "title", "content", "pic", "addtime", "hits"};
	static final String[] NEED = {"id", "title", "content", "mobile", "pic", "bs_userid", "nprice", "hits"};

	final Backend b;
	Map<String, String> p;

	Api(Backend b) {
		this.b = b;
	}

	Object call(String name, Map<String, String> params, byte[] file) {
		p = params;
		String type = get("type");
		switch (name) {
		case "ajaxmember.aspx": return member(get("action"));
		case "msgcode.aspx": return msgCode(type, get("mobile"));
		case "getuserinfo.aspx": return userInfo(type);
		case "getshop.aspx": return getShop();
		case "getclass.aspx":
			if (type.equals("kind")) return b.seed.get("kinds");
			if (type.equals("job")) return b.seed.get("jobKinds");
			if (type.equals("city")) return tables(b.seed.getAsJsonObject("city").getAsJsonArray("Table"), b.seed.getAsJsonObject("city").getAsJsonArray("Table1"));
			return type.matches("style|material|industry|jobarea") ? b.seed.get(type) : null;
		case "getjob.aspx": return getJob();
		case "getnewslist.aspx": return newsList(type);
		case "getad.aspx":
			JsonArray words = new JsonArray();
			if (get("code").equals("0199")) for (JsonElement w : b.seed.getAsJsonArray("hotWords")) words.add(obj("name", w.getAsString()));
			return words;
		case "getneedlist.aspx": return needList();
		case "ajaxinterface.aspx": return ajax(get("action"));
		case "upload.aspx":
			if (file == null) return msg(false, "没有收到上传的文件");
			String fn = get("filename"), ext = fn.matches(".*\\.[A-Za-z]{3,4}") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".png";
			String img = "n" + b.next() + ext;
			b.uploads.put(img, file);
			JsonObject r = msg(true, "上传成功");
			r.addProperty("bigimg", img);
			r.addProperty("smallimg", img);
			return r;
		case "gethtml.aspx": return html();
		case "gethtml_az.aspx":
			JsonObject pr = find(b.products, "id", get("id"));
			if (pr == null) return null;
			JsonObject f = full(pr);
			return page(s(f, "name"), "价格：￥" + s(f, "price"), s(f, "notes"), "商家：" + s(f, "company") + "，" + s(f, "shopadd"));
		}
		return null;
	}

	String get(String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	static JsonObject msg(boolean ok, String content) {
		return obj("status", ok ? "success" : "fail", "content", content);
	}

	static JsonObject tables(JsonArray t, JsonArray t1) {
		JsonObject in = new JsonObject();
		in.add("Table", t);
		if (t1 != null) in.add("Table1", t1);
		JsonObject o = new JsonObject();
		o.add("Tables", in);
		return o;
	}

	static JsonArray arr(JsonElement... e) {
		JsonArray a = new JsonArray();
		for (JsonElement x : e) a.add(x);
		return a;
	}

	/** An absent filter, or 全国 (the whole country), matches everything; else a prefix. */
	boolean match(String param, String value) {
		return get(param).isEmpty() || get(param).equals("全国") || value.startsWith(get(param));
	}

	static boolean isPhone(String m) {
		return m.matches("1[0-9]{10}");
	}

	// ---- members

	Object member(String action) {
		if (action.equals("log")) {
			JsonObject u = find(b.users, "mobile", get("l_name"));
			if (u == null || !s(u, "pwd").equals(get("l_pwd"))) return msg(false, "用户名或密码错误");
			JsonObject shop = s(u, "type").equals("01") ? find(b.shops, "shopid", s(u, "userid")) : null;
			String name = shop != null ? s(shop, "company") : s(u, "realName").isEmpty() ? s(u, "mobile") : s(u, "realName");
			JsonObject r = msg(true, "登录成功");
			for (String k : new String[] {"userid", "type", "token"}) r.addProperty(k, s(u, k));
			r.addProperty("name", name);
			r.addProperty("pic", shop != null ? s(shop, "shoppic") : s(u, "pic"));
			return r;
		}
		if (action.equals("reg")) {
			String m = get("r_name");
			if (!isPhone(m)) return msg(false, "请输入正确的手机号");
			if (find(b.users, "mobile", m) != null) return msg(false, "该手机号已注册");
			if (get("r_pwd").isEmpty()) return msg(false, "请输入密码");
			if (!codeOk("reg", m, get("r_authcode"))) return msg(false, "验证码错误");
			JsonObject u = obj("userid", b.next(), "mobile", m, "pwd", get("r_pwd"), "type", "02",
					"token", new BigInteger(64, Backend.RND).toString(16), "realName", "", "age", "", "sex", "0",
					"birthplace", "", "phone", "", "industry", "", "seniority", "", "pic", "");
			b.users.add(u);
			JsonObject r = msg(true, "注册成功");
			for (String k : new String[] {"userid", "type", "token"}) r.addProperty(k, s(u, k));
			return r;
		}
		if (action.equals("pwd")) {
			JsonObject u = find(b.users, "mobile", get("p_name"));
			if (u == null) return msg(false, "该手机号未注册");
			if (get("p_pwd").isEmpty()) return msg(false, "请输入新密码");
			if (!codeOk("pwd", get("p_name"), get("p_authcode"))) return msg(false, "验证码错误");
			u.addProperty("pwd", get("p_pwd"));
			return msg(true, "密码重置成功");
		}
		if (action.equals("editor_pwd")) {
			JsonObject u = find(b.users, "mobile", get("ep_name"));
			if (u == null || !s(u, "pwd").equals(get("ep_oldpwd"))) return msg(false, "原密码错误");
			if (get("ep_newpwd").isEmpty()) return msg(false, "请输入新密码");
			u.addProperty("pwd", get("ep_newpwd"));
			return msg(true, "密码修改成功");
		}
		JsonObject u = find(b.users, "userid", get("userid"));
		if (action.equals("editor_info")) {
			if (u == null) return msg(false, "请先登录");
			String[] map = {"name", "realName", "age", "age", "place", "birthplace", "phone", "phone", "indu", "industry", "gl", "seniority"};
			for (int i = 0; i < map.length; i += 2) if (p.containsKey(map[i])) u.addProperty(map[i + 1], get(map[i]));
			if (p.containsKey("sex")) u.addProperty("sex", get("sex").equals("1") ? "1" : "0");
			return msg(true, "保存成功");
		}
		if (action.equals("add_fav") || action.equals("del_fav")) {
			if (u == null) return msg(false, "请先登录");
			String t = get("type"), id = get("favid");
			JsonArray all = t.equals("cp") ? b.products : t.equals("sj") ? b.shops : t.equals("job") ? b.jobs : null;
			if (all == null) return msg(false, "收藏类型错误");
			Set<String> set = favs(get("userid"), t);
			if (action.equals("del_fav")) return set.remove(id) ? msg(true, "已取消收藏") : msg(false, "没有该收藏");
			if (find(all, t.equals("sj") ? "shopid" : "id", id) == null) return msg(false, "收藏的信息不存在");
			return set.add(id) ? msg(true, "收藏成功") : msg(false, "您已经收藏过了");
		}
		return null;
	}

	Set<String> favs(String userid, String type) {
		Set<String> set = b.favs.get(userid + ":" + type);
		if (set == null) b.favs.put(userid + ":" + type, set = new LinkedHashSet<String>());
		return set;
	}

	boolean codeOk(String type, String mobile, String code) {
		boolean ok = !code.isEmpty() && code.equals(b.codes.get(type + ":" + mobile));
		if (ok) b.codes.remove(type + ":" + mobile);
		return ok;
	}

	Object msgCode(String type, String m) {
		if (!isPhone(m)) return msg(false, "请输入正确的手机号");
		boolean known = find(b.users, "mobile", m) != null;
		if (type.equals("reg") && known) return msg(false, "该手机号已注册");
		if (type.equals("pwd") && !known) return msg(false, "该手机号未注册");
		if (!type.equals("reg") && !type.equals("pwd")) return msg(false, "验证码类型错误");
		String code = String.format("%06d", Backend.RND.nextInt(1000000));
		b.codes.put(type + ":" + m, code);
		System.setProperty(Backend.KEY + "code." + m, code);
		System.out.println("MsgCode: " + code + " -> " + m);
		return msg(true, "验证码已发送");
	}

	// ---- lists and records

	/** The product with its shop's fields (the product's own win) and p_name, the shop's name. */
	JsonObject full(JsonObject pr) {
		JsonObject m = new JsonObject();
		JsonObject shop = find(b.shops, "shopid", s(pr, "shopid"));
		if (shop != null) for (Map.Entry<String, JsonElement> e : shop.entrySet()) m.add(e.getKey(), e.getValue());
		for (Map.Entry<String, JsonElement> e : pr.entrySet()) m.add(e.getKey(), e.getValue());
		m.addProperty("p_name", s(shop, "company"));
		return m;
	}

	JsonObject product(JsonObject pr) {
		return pick(full(pr), PRODUCT);
	}

	JsonObject job(JsonObject j) {
		JsonObject o = pick(j, JOB);
		o.addProperty("hyname", s(find(b.seed.getAsJsonArray("industry"), "code", s(j, "hy")), "name"));
		o.addProperty("cz", s(find(b.seed.getAsJsonArray("jobarea"), "code", s(j, "area")), "name"));
		return o;
	}

	String jobKind(String code) {
		for (JsonElement m : b.seed.getAsJsonArray("jobKinds")) {
			JsonObject k = find(m.getAsJsonObject().getAsJsonArray("mu"), "code", code);
			if (k != null) return s(k, "kindName");
		}
		return "";
	}

	static void hit(JsonObject o) {
		o.addProperty("hits", String.valueOf(Integer.parseInt("0" + s(o, "hits").replaceAll("\\D", "")) + 1));
	}

	Object userInfo(String type) {
		JsonObject u = find(b.users, "userid", get("userid"));
		JsonArray out = new JsonArray();
		if (type.equals("info")) {
			if (u != null) out.add(pick(u, "realName", "age", "sex", "birthplace", "phone", "industry", "seniority"));
		} else if (type.equals("get_shop_fav") || type.equals("get_pro_fav") || type.equals("get_job_fav")) {
			String t = type.equals("get_shop_fav") ? "sj" : type.equals("get_pro_fav") ? "cp" : "job";
			for (String id : favs(get("userid"), t)) {
				JsonObject o = find(t.equals("sj") ? b.shops : t.equals("cp") ? b.products : b.jobs, t.equals("sj") ? "shopid" : "id", id);
				if (o != null) out.add(t.equals("sj") ? pick(o, "shopid", "shoppic", "company", "shopadd", "grade") : t.equals("cp") ? product(o) : job(o));
			}
		} else if (type.equals("shopinfo")) {
			JsonObject shop = find(b.shops, "shopid", get("shopid"));
			if (shop == null) return null;
			JsonObject m = shop.deepCopy();
			m.addProperty("id", s(shop, "shopid"));
			m.addProperty("name", s(shop, "company"));
			m.addProperty("p_name", s(shop, "company"));
			m.addProperty("price", "");
			JsonArray list = new JsonArray();
			for (JsonElement e : b.products) if (s(e.getAsJsonObject(), "shopid").equals(s(shop, "shopid"))) list.add(product(e.getAsJsonObject()));
			return tables(arr(pick(m, SHOP)), list);
		} else if (type.equals("msglist_shop") || type.equals("msglist_user")) {
			boolean byShop = type.equals("msglist_shop");
			for (int i = b.comments.size() - 1; i >= 0; i--) {
				JsonObject c = b.comments.get(i).getAsJsonObject();
				if (!s(c, byShop ? "shopid" : "userid").equals(get(byShop ? "shopid" : "userid"))) continue;
				JsonObject w = find(b.users, "userid", s(c, "userid"));
				out.add(obj("id", s(c, "id"), "content", s(c, "content"), "reply", s(c, "reply"),
						"realname", s(w, "realName"), "name", w == null ? "00000000000" : s(w, "mobile")));
			}
		} else {
			return null;
		}
		return out;
	}

	Object getShop() {
		if (p.containsKey("id")) {
			JsonObject pr = find(b.products, "id", get("id"));
			if (pr == null) return null;
			hit(pr);
			JsonArray imgs = new JsonArray();
			for (JsonElement e : pr.getAsJsonArray("imgs")) imgs.add(obj("small_img", e.getAsString()));
			return tables(arr(pick(full(pr), SHOP)), imgs);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : b.products) {
			JsonObject f = full(e.getAsJsonObject());
			if (match("code", s(f, "code")) && match("style", s(f, "style")) && match("cz", s(f, "cz")) && match("city", s(f, "city"))) {
				out.add(pick(f, PRODUCT));
			}
		}
		return out;
	}

	Object getJob() {
		if (p.containsKey("id")) {
			JsonObject j = find(b.jobs, "id", get("id"));
			if (j == null) return null;
			JsonObject o = job(j);
			return page(s(j, "company"), "工种：" + jobKind(s(j, "gz")),
					"行业：" + s(o, "hyname"), "月薪：" + s(o, "dy") + " 元", "招聘人数：" + s(o, "neednum"), "工作地区：" + s(o, "cz"),
					"发布日期：" + s(o, "date"), s(j, "content"), "联系人：" + s(o, "c_name") + " " + s(o, "c_phone"), "地址：" + s(o, "c_add"));
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : b.jobs) {
			JsonObject j = e.getAsJsonObject();
			if (match("gz", s(j, "gz")) && match("hy", s(j, "hy")) && match("cz", s(j, "area"))) out.add(job(j));
		}
		return out;
	}

	Object newsList(String type) {
		JsonArray out = new JsonArray();
		String key = get("key");
		if (!type.isEmpty()) {
			if (type.equals("shop")) {
				for (JsonElement e : b.products) {
					JsonObject f = full(e.getAsJsonObject());
					if (s(f, "name").contains(key) && match("area", s(f, "city"))) out.add(pick(f, PRODUCT));
				}
			} else if (type.equals("job")) {
				for (JsonElement e : b.jobs) {
					JsonObject j = e.getAsJsonObject(), o = job(j);
					if (jobKind(s(j, "gz")).contains(key) || s(o, "hyname").contains(key) || s(o, "company").contains(key)) out.add(o);
				}
			} else if (type.equals("wl") || type.equals("hq")) {
				for (JsonElement e : type.equals("wl") ? b.companies : b.news) {
					JsonObject o = e.getAsJsonObject();
					if (s(o, "title").contains(key)) out.add(pick(o, type.equals("wl") ? LOGISTICS : MARKET));
				}
			} else {
				return null;
			}
			return tables(out, null);
		}
		String code = get("code");
		if (code.equals("0501")) for (JsonElement e : b.news) out.add(pick(e.getAsJsonObject(), MARKET));
		else if (code.startsWith("02")) {
			for (JsonElement e : b.companies) if (s(e.getAsJsonObject(), "code").startsWith(code)) out.add(pick(e.getAsJsonObject(), LOGISTICS));
		}
		return out;
	}

	Object needList() {
		if (p.containsKey("id")) {
			JsonObject n = find(b.needs, "id", get("id"));
			if (n == null) return null;
			hit(n);
			JsonArray imgs = new JsonArray();
			for (JsonElement e : n.getAsJsonArray("imgs")) imgs.add(obj("pic", e.getAsString()));
			return tables(arr(pick(n, NEED)), imgs);
		}
		JsonArray out = new JsonArray();
		String area = get("area");
		for (int i = b.needs.size() - 1; i >= 0; i--) {
			JsonObject n = b.needs.get(i).getAsJsonObject();
			boolean ok = p.containsKey("userid") ? s(n, "bs_userid").equals(get("userid"))
					: match("code", s(n, "code")) && (area.isEmpty() || s(n, "area").equals(area) || s(n, "area").equals("全国"));
			if (ok) out.add(pick(n, NEED));
		}
		return out;
	}

	Object ajax(String action) {
		String content = get("content");
		if (action.equals("add_yj") || action.equals("add_ts")) {
			if (content.isEmpty()) return msg(false, "请填写内容");
			b.feedback.add(obj("action", action, "userid", get("id"), "content", content));
			return msg(true, action.equals("add_yj") ? "提交成功，感谢您的反馈" : "投诉已提交，我们会尽快处理");
		}
		if (action.equals("add_msg")) {
			if (find(b.users, "userid", get("userid")) == null) return msg(false, "请先登录");
			if (find(b.shops, "shopid", get("shopid")) == null) return msg(false, "商家不存在");
			if (content.isEmpty()) return msg(false, "请填写留言内容");
			b.comments.add(obj("id", b.next(), "shopid", get("shopid"), "userid", get("userid"), "content", content, "reply", ""));
			return msg(true, "留言成功");
		}
		if (action.equals("reply_msg")) {
			JsonObject c = find(b.comments, "id", get("id"));
			if (c == null || !s(c, "shopid").equals(get("shopid"))) return msg(false, "留言不存在");
			if (content.isEmpty()) return msg(false, "请填写回复内容");
			c.addProperty("reply", content);
			return msg(true, "回复成功");
		}
		if (action.equals("add_need")) {
			String area = get("city").isEmpty() ? get("province") : get("city");
			for (String k : new String[] {"pro_name", "b_kind", "content", "mobile", "userid"}) {
				if (get(k).isEmpty()) return msg(false, "请填写完整的求购信息");
			}
			if (area.isEmpty()) return msg(false, "请选择求购地区");
			if (find(b.users, "userid", get("userid")) == null) return msg(false, "请先登录");
			JsonArray imgs = new JsonArray();
			for (String pair : get("hide_photo_name").split(",")) {
				String big = pair.split("\\|")[0].trim();
				if (!big.isEmpty()) imgs.add(big);
			}
			String pic = !get("focus_photo").isEmpty() ? get("focus_photo") : imgs.size() > 0 ? imgs.get(0).getAsString() : "";
			JsonObject n = obj("id", b.next(), "code", get("b_kind"), "area", area, "title", get("pro_name"), "content", content,
					"mobile", get("mobile"), "pic", pic, "bs_userid", get("userid"), "nprice", get("sl_price"), "hits", "0");
			n.add("imgs", imgs);
			b.needs.add(n);
			return msg(true, "发布成功");
		}
		if (action.equals("del_need")) {
			JsonObject n = find(b.needs, "id", get("id"));
			if (n == null) return msg(false, "求购信息不存在");
			if (!s(n, "bs_userid").equals(get("userid"))) return msg(false, "只能删除自己发布的求购");
			b.needs.remove(n);
			return msg(true, "删除成功");
		}
		return null;
	}

	Object html() {
		String code = get("code"), id = get("id");
		if (code.equals("0401")) return arr(b.seed.get("contact"));
		if (code.equals("0402")) return page("关于我们", s(b.seed, "about"));
		if (id.equals("48")) return page("注册协议", s(b.seed, "agreement"));
		JsonObject n = find(b.news, "id", id);
		if (n != null) return page(s(n, "title"), s(n, "addtime"), s(n, "content"));
		JsonObject c = find(b.companies, "id", id);
		if (c != null) return page(s(c, "title"), s(c, "notes"), s(c, "content"), "地址：" + s(c, "address"), "电话：" + s(c, "mobile"));
		return null;
	}

	static String page(String title, String... paragraphs) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(title)).append("</title></head><body><h3>").append(esc(title)).append("</h3>");
		for (String s : paragraphs) sb.append("<p>").append(esc(s)).append("</p>");
		return sb.append("</body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
