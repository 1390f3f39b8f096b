/*
 * Stand-in for the shop (a Magento store answering XML at /xmlconnect/... paths), which can't be
 * had here. It keeps customers, sessions (by the "frontend" cookie), carts, orders, unlock requests
 * and tickets in memory, serves the catalogue of stubs/shop-catalogue.txt, and answers each path
 * the app calls with the XML its DS classes read. Tests start it in-process on 127.0.0.1; alone:
 * java standin.shop.ShopStandIn [port]. The payment page, Facebook and the unlock supplier are
 * outside services: only a test's own call on this class acts for them.
 */
package standin.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopStandIn implements HttpHandler {

	private static final Set<String> SIGNED_IN_ONLY = new HashSet<String>(Arrays.asList("customer/form/edit/1",
			"customer/edit", "customer/address", "customer/saveAddress", "customer/orderList", "customer/orderDetails",
			"customer/pendingordersList", "customer/lastcompletedordersList", "unlock/saveOrder", "paypal_mecl/start",
			"paypal_mecl/placeOrder"));
	private static final String[] ADDRESS_FIELDS = {"firstname", "lastname", "company", "country_id", "city", "postcode", "telephone"};
	private static final Pattern COOKIE = Pattern.compile("frontend=([0-9a-z]+)");

	private static final class Account {
		String email, password, firstname, lastname, billing, shipping;
		final List<Map<String, String>> addresses = new ArrayList<Map<String, String>>();
		Cart cart = new Cart();
	}

	private static final class Cart {
		final List<Item> items = new ArrayList<Item>();
		String coupon, method = "freeshipping_freeshipping";
	}

	/** A cart line; once ordered, its state is Pending, Complete, Canceled or Refunded. */
	private static final class Item {
		long id;
		int qty;
		Catalogue.Service service;
		Catalogue.Model model;
		String imei, network, country, state = "Pending", result;
	}

	private static final class Order {
		long id, time;
		String number, billing, shipping, shipTo, method, payment, coupon;
		Account account;
		BigDecimal[] totals;
		List<Item> items;
	}

	private static final class Session {
		Account account;
		Cart guestCart = new Cart();
		String token;
		boolean paid;

		Cart cart() {
			return account != null ? account.cart : guestCart;
		}
	}

	private static final class Req {
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		Session s = new Session();

		String p(String key) {
			List<String> v = params.get(key);
			return v == null ? null : v.get(0);
		}

		Req add(String key, String value) {
			if (!params.containsKey(key))
				params.put(key, new ArrayList<String>());
			params.get(key).add(value);
			return this;
		}
	}

	private final Catalogue cat;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String[]> facebook = new HashMap<String, String[]>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Map<String, String>> tickets = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private HttpServer server;
	private String lastToken;
	private long nextId = 1;

	public ShopStandIn() throws IOException {
		this("stubs/shop-catalogue.txt");
	}

	public ShopStandIn(String cataloguePath) throws IOException {
		cat = new Catalogue(cataloguePath);
		for (String[] c : cat.customers)
			newAccount(c[1], c[2], c[3], c[4]);
		for (String[] f : cat.addresses) {
			Req r = new Req().add("firstname", f[2]).add("lastname", f[3]).add("company", f[4]).add("country_id", f[5])
					.add("region_id", f[6]).add("region", f[7]).add("city", f[8]).add("street[]", f[9]).add("street[]", f[10])
					.add("postcode", f[11]).add("telephone", f[12]).add("default_billing", f[13]).add("default_shipping", f[14]);
			if (saveAddress(r, accounts.get(lower(f[1]))).contains("<status>error"))
				throw new IOException("Bad catalogue address for " + f[1]);
		}
	}

	public static void main(String[] args) throws IOException {
		ShopStandIn shop = new ShopStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Shop stand-in at " + shop.getUrl());
	}

	// ---- test API: the server, and the outside services (payment page, Facebook, unlock supplier)

	/** Listens on 127.0.0.1 at the given port, 0 for any free one. */
	public ShopStandIn start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A catalogue picture's path on this stand-in, which serves no pictures. */
	private String media(String path) {
		return path == null ? null : getUrl() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** Facebook's part: the token now stands for this profile. */
	public synchronized void acceptFacebookToken(String token, String email, String firstname, String lastname) {
		facebook.put(token, new String[] {email, firstname, lastname});
	}

	/** The unlock supplier's part, on the latest ordered item with this IMEI. */
	public synchronized void completeItem(String imei, String result) {
		Item i = ordered(imei);
		i.state = "Complete";
		i.result = result;
	}

	public synchronized void cancelItem(String imei) {
		ordered(imei).state = "Canceled";
	}

	public synchronized void refundItem(String imei) {
		ordered(imei).state = "Refunded";
	}

	/** Every session is signed out: its next customer reply says logged_in 0. */
	public synchronized void endSessions() {
		for (Session s : sessions.values()) {
			s.account = null;
			s.token = null;
		}
	}

	/** Tickets with name, subject, comment, email. */
	public synchronized List<Map<String, String>> tickets() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(tickets));
	}

	/** Registered unlock requests with imei, model, network, country (ids) and email (null for a guest). */
	public synchronized List<Map<String, String>> unlockRequests() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(requests));
	}

	/** A customer's email, firstname, lastname; null when there is none with that email. */
	public synchronized Map<String, String> customer(String email) {
		Account c = accounts.get(lower(email));
		return c == null ? null : record("email", c.email, "firstname", c.firstname, "lastname", c.lastname);
	}

	/** Orders, oldest first: number, email, payment, status, grand_total, imeis (comma separated), billing, shipping. */
	public synchronized List<Map<String, String>> orders() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Order o : orders) {
			List<String> imeis = new ArrayList<String>();
			for (Item i : o.items)
				imeis.add(i.imei);
			list.add(record("number", o.number, "email", o.account.email, "payment", o.payment, "status", status(o),
					"grand_total", money(o.totals[3]), "imeis", String.join(",", imeis), "billing", o.billing, "shipping", o.shipping));
		}
		return list;
	}

	/** The payment token last issued by paypal_mecl/start, while it is outstanding. */
	public synchronized String paypalToken() {
		return lastToken;
	}

	// ---- HTTP

	@Override
	public void handle(HttpExchange x) throws IOException {
		int code = 200;
		String reply;
		synchronized (this) {
			Req r = new Req();
			parse(x.getRequestURI().getRawQuery(), r);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			parse(new String(body.toByteArray(), StandardCharsets.UTF_8), r);
			r.s = session(x);
			String path = x.getRequestURI().getPath();
			try {
				reply = path.startsWith("/xmlconnect/") ? route(path.substring(12).replaceAll("/+$", ""), r) : null;
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = 500;
				reply = message("error", "Shop stand-in failed: " + e);
			}
			if (reply == null) {
				code = 404;
				reply = message("error", "There is no page at " + path);
			}
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + reply).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		x.sendResponseHeaders(code, bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	private Session session(HttpExchange x) {
		String cookie = x.getRequestHeaders().getFirst("Cookie");
		Matcher m = COOKIE.matcher(cookie == null ? "" : cookie);
		Session s = m.find() ? sessions.get(m.group(1)) : null;
		if (s == null) {
			String id = new BigInteger(128, random).toString(36);
			sessions.put(id, s = new Session());
			x.getResponseHeaders().add("Set-Cookie", "frontend=" + id + "; Path=/");
		}
		return s;
	}

	private static void parse(String form, Req r) throws IOException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			r.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private String route(String path, Req r) {
		Session s = r.s;
		Account a = s.account;
		if (SIGNED_IN_ONLY.contains(path) && a == null)
			return error(r, "Please sign in first.");
		if (path.startsWith("configuration/index/"))
			return configuration(r);
		if (path.startsWith("paypal_mecl/return")) {
			// Approval here rests on the token alone; no payment service is asked, as PayPal would
			// be in a real Express Checkout.
			if (s.token == null || !s.token.equals(r.p("token")))
				return error(r, "Unknown payment token.");
			s.paid = true;
			return message("success", "The payment was approved.");
		}
		switch (path) {
		case "customer/isloggined":
			return a == null ? message("success", null, el("is_loggined", "0")) : signedIn(a, null);
		case "customer/login": {
			Account c = accounts.get(lower(r.p("username")));
			if (c == null || c.password == null || !c.password.equals(r.p("password")))
				return error(r, "Invalid login or password.");
			return signIn(s, c, "You are signed in as " + c.email + ".");
		}
		case "customer/facebooklogin": {
			String[] profile = facebook.get(r.p("token"));
			if (profile == null)
				return error(r, "Facebook did not confirm this sign-in.");
			Account c = accounts.get(lower(profile[0]));
			return signIn(s, c != null ? c : newAccount(profile[0], null, profile[1], profile[2]), "You are signed in with Facebook.");
		}
		case "customer/save": {
			String email = r.p("email"), password = r.p("password");
			// Only blankness is checked here; Magento 1 also rejects a malformed email and a
			// password under six characters.
			if (anyBlank(r.p("firstname"), r.p("lastname"), email, password))
				return error(r, "Please fill in first name, last name, email and password.");
			if (!password.equals(r.p("confirmation")))
				return error(r, "Please make sure your passwords match.");
			if (accounts.containsKey(lower(email)))
				return error(r, "There is already an account with the email " + email + ".");
			return signIn(s, newAccount(email, password, r.p("firstname"), r.p("lastname")), "Thank you for registering, " + r.p("firstname") + ".");
		}
		case "customer/logout":
			s.account = null;
			s.token = null;
			return message("success", "You have signed out.", el("is_loggined", "0"));
		case "customer/forgotPassword":
			if (!accounts.containsKey(lower(r.p("email"))))
				return error(r, "There is no account with the email " + r.p("email") + ".");
			// No mail goes out here; Magento sends the reset link by email.
			return message("success", "A link to reset your password was sent to " + r.p("email") + ".");
		case "customer/form/edit/1":
			return "<form name=\"account_form\"><fieldset id=\"account_info\">" + field("firstname", a.firstname)
					+ field("lastname", a.lastname) + field("email", a.email) + "</fieldset></form>";
		case "customer/edit":
			return edit(r, a);
		case "customer/address": {
			StringBuilder b = new StringBuilder("<address>");
			for (Map<String, String> ad : a.addresses)
				b.append(addressItem(a, ad));
			return b.append("</address>").toString();
		}
		case "customer/saveAddress":
			return saveAddress(r, a);
		case "customer/orderList":
			return orderList(r, a);
		case "customer/orderDetails":
			return orderDetails(r, a);
		case "customer/pendingordersList":
			return imeis(a, true);
		case "customer/lastcompletedordersList":
			return imeis(a, false);
		case "customer/ticketcreate": {
			if (anyBlank(r.p("name"), r.p("subject"), r.p("comment"), r.p("email")))
				return error(r, "Please fill in name, subject, description and email.");
			tickets.add(record("name", r.p("name"), "subject", r.p("subject"), "comment", r.p("comment"), "email", r.p("email")));
			return message("success", "Ticket #" + tickets.size() + " \"" + r.p("subject") + "\" was created. We will answer at " + r.p("email") + ".");
		}
		case "unlock/supported":
			return supported(r);
		case "unlock/register": {
			String bad = checkPhone(r);
			if (bad != null)
				return error(r, bad);
			requests.add(record("imei", r.p("imei"), "model", r.p("model"), "network", r.p("network"), "country", r.p("country"),
					"email", a == null ? null : a.email));
			return message("success", "The unlock request for IMEI " + r.p("imei") + " was registered.");
		}
		case "unlock/saveOrder": {
			Map<String, String> bill = address(a, r.p("billing_address_id")), ship = address(a, r.p("shipping_address_id"));
			if (bill == null || ship == null)
				return error(r, "Please choose billing and shipping addresses from your address book.");
			if (a.cart.items.isEmpty())
				return error(r, "Your cart is empty.");
			if (anyBlank(r.p("payment")))
				return error(r, "Please choose a payment method.");
			return message("success", "Order #" + order(a, bill, ship, r.p("payment")).number + " was saved.");
		}
		case "unlock/inactivateQuote":
			if (a != null)
				a.cart = new Cart();
			else
				s.guestCart = new Cart();
			return message("success", "The cart was closed and a new empty one opened.");
		case "cart/shoppingCart":
			return cart(s.cart());
		case "checkout/shippingmethodsList": {
			StringBuilder b = new StringBuilder("<shipping_methods>");
			for (Catalogue.Rate rate : s.cart().items.isEmpty() ? Collections.<Catalogue.Rate> emptyList() : cat.rates.values())
				b.append("<method").append(at("label", rate.method)).append("><rates><rate").append(at("code", rate.code))
						.append(at("label", rate.label)).append(at("price", money(rate.price)))
						.append(at("selected", rate.code.equals(s.cart().method) ? "1" : null)).append("/></rates></method>");
			return b.append("</shipping_methods>").toString();
		}
		case "cart/add":
			return add(r, s.cart());
		case "cart/delete":
			for (Item i : s.cart().items)
				if (String.valueOf(i.id).equals(r.p("item_id"))) {
					s.cart().items.remove(i);
					return message("success", "\"" + i.service.name + "\" was removed from your cart.");
				}
			return error(r, "This item is not in your cart.");
		case "cart/coupon": {
			Cart c = s.cart();
			if ("1".equals(r.p("remove"))) {
				c.coupon = null;
				return message("success", "The coupon code was removed.");
			}
			String code = r.p("coupon_code") == null ? "" : r.p("coupon_code").trim().toUpperCase(Locale.ROOT);
			if (!cat.coupons.containsKey(code) || c.items.isEmpty())
				return error(r, "The coupon code \"" + r.p("coupon_code") + "\" is not valid.");
			c.coupon = code;
			return message("success", "The coupon code \"" + code + "\" was applied.");
		}
		case "checkout/saveShippingMethod": {
			Catalogue.Rate rate = cat.rates.get(r.p("shipping_method"));
			if (rate == null || s.cart().items.isEmpty())
				return error(r, "This shipping method is not available.");
			s.cart().method = rate.code;
			return message("success", "Shipping method: " + rate.label + ".");
		}
		case "paypal_mecl/start":
			if (a.cart.items.isEmpty())
				return error(r, "Your cart is empty.");
			if (address(a, a.billing) == null)
				return error(r, "Please add a billing address first.");
			// The token is made here; in a real Express Checkout, PayPal issues it.
			s.token = lastToken = "EC-" + new BigInteger(90, random).toString(36).toUpperCase(Locale.ROOT);
			s.paid = false;
			return message("success", null, el("token", s.token));
		case "paypal_mecl/placeOrder": {
			if (s.token == null || !s.paid)
				return error(r, "The payment was not approved.");
			Map<String, String> bill = address(a, a.billing), ship = address(a, a.shipping);
			if (a.cart.items.isEmpty() || bill == null)
				return error(r, "Your cart is empty or has no billing address.");
			s.token = lastToken = null;
			return message("success", "Thank you: your order #" + order(a, bill, ship != null ? ship : bill, "paypal_mecl").number + " has been placed.");
		}
		case "paypal_mecl/cancel":
			s.token = lastToken = null;
			s.paid = false;
			return message("success", "The payment was canceled.");
		default:
			return null;
		}
	}

	// ---- customers

	private Account newAccount(String email, String password, String firstname, String lastname) {
		Account c = new Account();
		c.email = email;
		c.password = password;
		c.firstname = firstname;
		c.lastname = lastname;
		accounts.put(lower(email), c);
		return c;
	}

	/** A guest's cart joins the customer's cart on signing in. */
	private String signIn(Session s, Account c, String text) {
		c.cart.items.addAll(s.guestCart.items);
		s.guestCart = new Cart();
		s.account = c;
		s.token = null;
		return signedIn(c, text);
	}

	private static String signedIn(Account c, String text) {
		return message("success", text, el("is_loggined", "1"), el("logged_in", "1"), el("firstname", c.firstname),
				el("lastname", c.lastname), el("email", c.email));
	}

	private String edit(Req r, Account a) {
		String email = r.p("email");
		if (anyBlank(r.p("firstname"), r.p("lastname"), email))
			return error(r, "Please fill in first name, last name and email.");
		Account other = accounts.get(lower(email));
		if (other != null && other != a)
			return error(r, "There is already an account with the email " + email + ".");
		if ("1".equals(r.p("change_password"))) {
			if (a.password == null || !a.password.equals(r.p("current_password")))
				return error(r, "The current password is wrong.");
			if (anyBlank(r.p("password")) || !r.p("password").equals(r.p("confirmation")))
				return error(r, "Please make sure your passwords match.");
			a.password = r.p("password");
		}
		accounts.remove(lower(a.email));
		a.email = email;
		a.firstname = r.p("firstname");
		a.lastname = r.p("lastname");
		accounts.put(lower(email), a);
		return message("success", "The account information was saved.");
	}

	private static Map<String, String> address(Account a, String id) {
		for (Map<String, String> ad : a.addresses)
			if (ad.get("entity_id").equals(id))
				return ad;
		return null;
	}

	private String saveAddress(Req r, Account a) {
		String id = r.p("id");
		Map<String, String> ad = id == null ? new LinkedHashMap<String, String>() : address(a, id);
		Catalogue.Place country = cat.checkout.get(r.p("country_id"));
		List<String> street = r.params.containsKey("street[]") ? r.params.get("street[]") : Arrays.asList("");
		if (ad == null)
			return error(r, "This address is not in your address book.");
		if (country == null)
			return error(r, "Please choose a country.");
		if (anyBlank(r.p("firstname"), r.p("lastname"), street.get(0), r.p("city"), r.p("postcode"), r.p("telephone")))
			return error(r, "Please fill in name, street, city, postcode and telephone.");
		String region = country.parts.isEmpty() ? r.p("region") : country.parts.get(r.p("region_id"));
		if (region == null && !country.parts.isEmpty())
			return error(r, "Please choose a region of " + country.name + ".");
		if (id == null) {
			ad.put("entity_id", id = String.valueOf(nextId++));
			a.addresses.add(ad);
		}
		for (String f : ADDRESS_FIELDS)
			ad.put(f, r.p(f));
		ad.put("street1", street.get(0));
		ad.put("street2", street.size() > 1 ? street.get(1) : null);
		ad.put("region", region);
		ad.put("region_id", country.parts.isEmpty() ? null : r.p("region_id"));
		if ("1".equals(r.p("default_billing")) || "0".equals(r.p("default_billing")) && id.equals(a.billing))
			a.billing = "1".equals(r.p("default_billing")) ? id : null;
		if ("1".equals(r.p("default_shipping")) || "0".equals(r.p("default_shipping")) && id.equals(a.shipping))
			a.shipping = "1".equals(r.p("default_shipping")) ? id : null;
		return message("success", "The address was saved.");
	}

	/** default_billing / default_shipping are present only on the default addresses. */
	private String addressItem(Account a, Map<String, String> ad) {
		StringBuilder b = new StringBuilder("<item").append(at("label", ad.get("firstname") + " " + ad.get("lastname")))
				.append(at("default_billing", ad.get("entity_id").equals(a.billing) ? "1" : null))
				.append(at("default_shipping", ad.get("entity_id").equals(a.shipping) ? "1" : null)).append(">");
		for (Map.Entry<String, String> e : ad.entrySet())
			b.append(el(e.getKey(), e.getValue()));
		String street2 = ad.get("street2");
		return b.append(el("street", ad.get("street1") + (anyBlank(street2) ? "" : "\n" + street2)))
				.append(el("country", cat.checkout.get(ad.get("country_id")).name)).append("</item>").toString();
	}

	private String addressText(Map<String, String> ad) {
		String region = ad.get("region");
		StringBuilder b = new StringBuilder();
		for (String line : new String[] {ad.get("firstname") + " " + ad.get("lastname"), ad.get("company"), ad.get("street1"),
				ad.get("street2"), ad.get("city") + ", " + (anyBlank(region) ? "" : region + ", ") + ad.get("postcode"),
				cat.checkout.get(ad.get("country_id")).name, "T: " + ad.get("telephone")})
			if (!anyBlank(line))
				b.append(b.length() > 0 ? "\n" : "").append(line);
		return b.toString();
	}

	// ---- unlock catalogue

	private String configuration(Req r) {
		long since = 0;
		try {
			since = Long.parseLong(r.p("updated_at"));
		} catch (NumberFormatException e) {
			// no time sent: everything
		}
		StringBuilder b = new StringBuilder("<configuration>").append(el("status", "success"))
				.append(el("no_changes", since >= cat.loadedAt ? "1" : "0")).append(el("cache_lifetime", cat.cacheLifetime));
		if (since >= cat.loadedAt)
			return b.append("</configuration>").toString();
		b.append("<unlock><countries>");
		places(b, cat.countries.values(), "id", "carriers", "carrier");
		b.append("</countries><manufacturers>");
		Catalogue.Model mine = null;
		for (Catalogue.Maker m : cat.makers.values()) {
			b.append("<manufacturer").append(at("id", m.id)).append(at("name", m.name)).append(at("imageurl", media(m.logo)))
					.append(at("edt_estimated", m.edtEstimated)).append("><models>");
			for (Catalogue.Model model : m.models) {
				b.append("<model").append(at("id", model.id)).append(at("name", model.name)).append("/>");
				if (model.name.equalsIgnoreCase(String.valueOf(r.p("model"))))
					mine = model;
			}
			b.append("</models></manufacturer>");
		}
		b.append("</manufacturers><thismodel").append(at("model", r.p("model")))
				.append(at("image_url", mine == null ? null : media(mine.picture))).append("/></unlock><countries>");
		places(b, cat.checkout.values(), "code", "regions", "region");
		return b.append("</countries></configuration>").toString();
	}

	private static void places(StringBuilder b, Iterable<Catalogue.Place> places, String idName, String list, String part) {
		for (Catalogue.Place p : places) {
			b.append("<country").append(at(idName, p.id)).append(at("name", p.name)).append("><").append(list).append(">");
			for (Map.Entry<String, String> e : p.parts.entrySet())
				b.append("<").append(part).append(at("id", e.getKey())).append(at("name", e.getValue())).append("/>");
			b.append("</").append(list).append("></country>");
		}
	}

	/** Null when the phone (imei, model, network, country) can be served, else the reason. */
	private String checkPhone(Req r) {
		Catalogue.Model model = cat.models.get(r.p("model"));
		Catalogue.Place country = cat.countries.get(r.p("country"));
		if (!luhn(r.p("imei")))
			return "Please enter a valid IMEI (15 digits).";
		if (model == null)
			return "Unknown phone model.";
		if (country == null || !country.parts.containsKey(r.p("network")))
			return "Unknown country or network.";
		if (cat.servicesFor(model.id).isEmpty())
			return "No unlock service is available for the " + model.name + ".";
		return null;
	}

	static boolean luhn(String imei) {
		if (imei == null || !imei.matches("\\d{15}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			int d = (imei.charAt(14 - i) - '0') * (i % 2 + 1);
			sum += d > 9 ? d - 9 : d;
		}
		return sum % 10 == 0;
	}

	private String supported(Req r) {
		String bad = checkPhone(r);
		if (bad != null)
			return error(r, bad);
		StringBuilder b = new StringBuilder("<availability").append(at("imei", r.p("imei"))).append(at("model", r.p("model")))
				.append(at("country", r.p("country"))).append(at("network", r.p("network"))).append(">")
				.append(el("status", "success")).append("<products>");
		for (Catalogue.Service sv : cat.servicesFor(r.p("model")))
			b.append("<product").append(at("product_id", sv.id)).append(at("name", sv.name)).append(at("price", sv.price))
					.append(at("specialprice", sv.special)).append(at("currency", sv.currency)).append(at("delivery_unit", sv.unit))
					.append(at("delivery_min", sv.min)).append(at("delivery_max", sv.max)).append("/>");
		return b.append("</products></availability>").toString();
	}

	// ---- cart

	private String add(Req r, Cart c) {
		String bad = checkPhone(r);
		Catalogue.Service sv = cat.services.get(r.p("product"));
		if (bad != null)
			return error(r, bad);
		if (sv == null)
			return error(r, "Unknown product.");
		Catalogue.Model model = cat.models.get(r.p("model"));
		if (!sv.models.contains(model.id))
			return error(r, "\"" + sv.name + "\" is not offered for the " + model.name + ".");
		for (Item i : c.items)
			if (i.imei.equals(r.p("imei")))
				return error(r, "IMEI " + i.imei + " is already in your cart.");
		Item i = new Item();
		i.id = nextId++;
		i.service = sv;
		i.model = model;
		i.imei = r.p("imei");
		i.network = cat.countries.get(r.p("country")).parts.get(r.p("network"));
		i.country = cat.countries.get(r.p("country")).name;
		try {
			i.qty = Math.max(1, Integer.parseInt(r.p("qty")));
		} catch (NumberFormatException e) {
			i.qty = 1;
		}
		c.items.add(i);
		return message("success", "\"" + sv.name + "\" was added to your cart.");
	}

	/** subtotal, discount, shipping, grand total. */
	private BigDecimal[] totals(Cart c) {
		BigDecimal sub = BigDecimal.ZERO;
		for (Item i : c.items)
			sub = sub.add(i.service.charged().multiply(BigDecimal.valueOf(i.qty)));
		boolean any = !c.items.isEmpty();
		// Every coupon here is a fixed amount capped at the subtotal; Magento's cart rules can
		// also take a percentage.
		BigDecimal off = any && c.coupon != null ? cat.coupons.get(c.coupon).min(sub) : BigDecimal.ZERO;
		BigDecimal ship = any ? cat.rates.get(c.method).price : BigDecimal.ZERO;
		// No tax is reckoned here; Magento's totals can carry a tax line.
		return new BigDecimal[] {sub, off, ship, sub.subtract(off).add(ship)};
	}

	private String cart(Cart c) {
		StringBuilder b = new StringBuilder("<cart><products>");
		int qty = 0;
		for (Item i : c.items) {
			qty += i.qty;
			b.append("<item").append(at("entity_id", i.service.id)).append(">").append(el("item_id", i.id))
					.append(el("entity_type", "simple")).append(el("name", i.service.name)).append(el("code", i.service.id))
					.append(el("qty", i.qty)).append(el("icon", media(i.model.picture)))
					.append("<price_list><prices id=\"price\"><price label=\"Unit Price\"").append(at("value", money(i.service.charged())))
					.append("/></prices><prices id=\"subtotal\"><price label=\"Subtotal\"")
					.append(at("value", money(i.service.charged().multiply(BigDecimal.valueOf(i.qty))))).append("/></prices></price_list><options>")
					.append(option("model", i.model.name)).append(option("imei", i.imei)).append(option("network", i.network))
					.append(option("country", i.country)).append("</options></item>");
		}
		BigDecimal[] t = totals(c);
		b.append("</products><totals>").append(total("total_subtotal", "Subtotal", t[0]));
		if (t[2].signum() > 0)
			b.append(total("total_shipping", "Delivery (" + cat.rates.get(c.method).label + ")", t[2]));
		b.append(total("total_grand_total", "Grand Total", t[3])).append("</totals>");
		if (t[1].signum() > 0)
			b.append("<discount><item").append(at("label", "Discount (" + c.coupon + ")")).append(at("value", money(t[1].negate())))
					.append("/></discount>");
		return b.append("<summary><item label=\"items_qty\" value=\"").append(qty).append("\"/><item label=\"has_coupon_code\" value=\"")
				.append(t[1].signum() > 0 ? 1 : 0).append("\"/></summary></cart>").toString();
	}

	private static String option(String label, String text) {
		return "<option" + at("label", label) + at("text", text) + "/>";
	}

	private static String total(String id, String label, BigDecimal value) {
		return "<total" + at("id", id) + "><item" + at("label", label) + at("value", money(value)) + "/></total>";
	}

	// ---- orders

	/** Turns the customer's cart into an order whose items are pending; the customer gets a new cart. */
	private Order order(Account a, Map<String, String> bill, Map<String, String> ship, String payment) {
		Order o = new Order();
		o.id = nextId++;
		o.number = String.valueOf(100000001 + orders.size());
		o.time = System.currentTimeMillis();
		o.account = a;
		o.billing = addressText(bill);
		o.shipping = addressText(ship);
		o.shipTo = ship.get("firstname") + " " + ship.get("lastname");
		o.method = cat.rates.get(a.cart.method).method;
		o.payment = payment;
		o.totals = totals(a.cart);
		o.coupon = o.totals[1].signum() > 0 ? a.cart.coupon : null;
		o.items = a.cart.items;
		a.cart = new Cart();
		orders.add(o);
		return o;
	}

	private Item ordered(String imei) {
		Item found = null;
		for (Order o : orders)
			for (Item i : o.items)
				if (i.imei.equals(imei))
					found = i;
		if (found == null)
			throw new IllegalArgumentException("No ordered item has IMEI " + imei);
		return found;
	}

	private static String status(Order o) {
		boolean complete = false, refunded = false;
		for (Item i : o.items) {
			if (i.state.equals("Pending"))
				return "Pending";
			complete |= i.state.equals("Complete");
			refunded |= i.state.equals("Refunded");
		}
		return complete ? "Complete" : refunded ? "Closed" : "Canceled";
	}

	/** Newest first. */
	private List<Order> ordersOf(Account a) {
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders)
			if (o.account == a)
				mine.add(0, o);
		return mine;
	}

	/**
	 * A page of 10 orders from offset. orders_count: all the customer's orders; pending_count and
	 * completed_count: orders whose status is Pending / Complete; found_count: ordered IMEIs whose
	 * unlock result was found.
	 */
	private String orderList(Req r, Account a) {
		List<Order> mine = ordersOf(a);
		int offset = 0, pending = 0, complete = 0, found = 0;
		try {
			offset = Math.max(0, Integer.parseInt(r.p("offset")));
		} catch (NumberFormatException e) {
			// first page
		}
		for (Order o : mine) {
			pending += status(o).equals("Pending") ? 1 : 0;
			complete += status(o).equals("Complete") ? 1 : 0;
			for (Item i : o.items)
				found += i.result != null ? 1 : 0;
		}
		StringBuilder b = new StringBuilder("<orders").append(at("orders_count", mine.size())).append(at("pending_count", pending))
				.append(at("completed_count", complete)).append(at("found_count", found)).append(at("offset", offset)).append(">");
		for (Order o : mine.subList(Math.min(offset, mine.size()), Math.min(offset + 10, mine.size())))
			b.append("<item>").append(el("entity_id", o.id)).append(el("number", o.number)).append(el("date", date(o.time)))
					.append(el("total", money(o.totals[3]))).append(el("ship_to", o.shipTo)).append(el("status", status(o))).append("</item>");
		return b.append("</orders>").toString();
	}

	private String orderDetails(Req r, Account a) {
		Order o = null;
		for (Order each : ordersOf(a))
			if (String.valueOf(each.id).equals(r.p("order_id")))
				o = each;
		if (o == null)
			return error(r, "This order was not found.");
		StringBuilder b = new StringBuilder("<order_details><order").append(at("label", "Order #" + o.number + " - " + status(o)))
				.append(at("order_date", date(o.time))).append("/>").append(el("billing_address", o.billing))
				.append(el("shipping_address", o.shipping)).append(el("shipping_method", o.method))
				.append("<payment_method").append(at("code", o.payment)).append("/><ordered_items>");
		for (Item i : o.items) {
			Catalogue.Service sv = i.service;
			b.append("<item").append(at("product_id", sv.id)).append(">").append(el("name", sv.name)).append(el("sku", sv.id))
					.append(el("device", i.model.name)).append(el("IMEI", i.imei)).append(el("EDT", sv.min + "-" + sv.max + " " + sv.unit))
					.append(el("result", i.result != null ? i.result : i.state)).append(el("tutorial", sv.tutorial))
					.append(el("product_url", getUrl() + "/catalog/product/view/id/" + sv.id)).append(el("entity_type", "simple"))
					.append("<price><price label=\"Price\"").append(at("value", "USD " + money(sv.charged()))).append("/></price>")
					.append("<qty><qty label=\"Ordered\"").append(at("value", i.qty)).append("/>")
					.append(i.state.equals("Canceled") ? "<qty label=\"Canceled\"" + at("value", i.qty) + "/>" : "")
					.append(i.state.equals("Refunded") ? "<qty label=\"Refunded\"" + at("value", i.qty) + "/>" : "")
					.append("</qty><subtotal><price label=\"Subtotal\"")
					.append(at("value", "USD " + money(sv.charged().multiply(BigDecimal.valueOf(i.qty))))).append("/></subtotal></item>");
		}
		b.append("</ordered_items><totals>").append(orderTotal("subtotal", "Subtotal", o.totals[0]))
				.append(orderTotal("shipping", "Shipping & Handling", o.totals[2]));
		if (o.coupon != null)
			b.append(orderTotal("discount", "Discount (" + o.coupon + ")", o.totals[1].negate()));
		return b.append(orderTotal("grand_total", "Grand Total", o.totals[3])).append("</totals></order_details>").toString();
	}

	private static String orderTotal(String name, String label, BigDecimal value) {
		return "<" + name + at("label", label) + at("value", "USD " + money(value)) + "/>";
	}

	/** The ordered IMEIs still pending, or the last 10 that left pending; dates in epoch seconds. */
	private String imeis(Account a, boolean pending) {
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (Order o : ordersOf(a))
			for (Item i : o.items) {
				if (pending != i.state.equals("Pending") || !pending && n >= 10)
					continue;
				n++;
				long start = o.time / 1000, unit = i.service.unitSeconds();
				b.append("<imei>").append(el("entity_id", o.id)).append(el("number", o.number)).append(el("date", start))
						.append(el("date_end_min", start + i.service.min * unit)).append(el("date_end_max", start + i.service.max * unit))
						.append(el("imei", i.imei)).append(el("status", i.state)).append(el("model", i.model.name))
						.append(el("image_url", media(i.model.picture))).append(el("service", i.service.name))
						.append(el("delivery_unit", i.service.unit)).append(el("delivery_min", i.service.min))
						.append(el("delivery_max", i.service.max)).append("</imei>");
			}
		return "<imeis" + at("orders_count", n) + ">" + b + "</imeis>";
	}

	// ---- XML and small helpers

	private static String message(String status, String text, String... more) {
		StringBuilder b = new StringBuilder("<message>").append(el("status", status)).append(el("text", text));
		for (String m : more)
			b.append(m);
		return b.append("</message>").toString();
	}

	private static String error(Req r, String text) {
		return message("error", text, el("logged_in", r.s.account == null ? "0" : "1"));
	}

	private static String field(String id, String value) {
		return "<field" + at("id", id) + at("value", value) + "/>";
	}

	/** An element, left out when the value is null or empty. */
	private static String el(String name, Object value) {
		return value == null || value.toString().isEmpty() ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	/** An attribute, left out when the value is null. */
	private static String at(String name, Object value) {
		return value == null ? "" : " " + name + "=\"" + esc(value) + "\"";
	}

	private static String esc(Object value) {
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy", Locale.US);
		// Dates are always shown in UTC here; Magento shows them in the store's configured time
		// zone.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	private static String lower(String value) {
		return value == null ? null : value.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean anyBlank(String... values) {
		for (String v : values)
			if (v == null || v.trim().isEmpty())
				return true;
		return false;
	}

	private static Map<String, String> record(String... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		return Collections.unmodifiableMap(m);
	}
}
