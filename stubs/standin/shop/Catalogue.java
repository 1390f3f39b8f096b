/*
 * Part of the stand-in for the shop (a Magento store, which can't be had here): the catalogue the
 * stand-in serves, read from a plain data file (format described at the top of
 * stubs/shop-catalogue.txt).
 */
package standin.shop;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Catalogue {

	static final class Maker {
		String id, name, logo, edtEstimated;
		final List<Model> models = new ArrayList<Model>();
	}

	static final class Model {
		String id, name, picture;
	}

	/** An unlock country with its carriers, or a checkout country with its regions (id to name). */
	static final class Place {
		String id, name;
		final Map<String, String> parts = new LinkedHashMap<String, String>();
	}

	static final class Service {
		String id, name, price, special, currency, unit, tutorial;
		int min, max;
		final Set<String> models = new HashSet<String>();

		/** The amount charged: the special price when it is a number, else the price. */
		BigDecimal charged() {
			// A special price that parses always wins here, even one above the price; Magento uses
			// it only when it is lower and within its dates.
			try {
				return new BigDecimal(special);
			} catch (NumberFormatException e) {
				return new BigDecimal(price);
			}
		}

		long unitSeconds() {
			return unit.startsWith("min") ? 60 : unit.startsWith("hour") ? 3600 : unit.startsWith("week") ? 604800 : 86400;
		}
	}

	static final class Rate {
		String method, code, label;
		BigDecimal price;
	}

	/** The change time of the catalogue: when it was loaded. */
	final long loadedAt = System.currentTimeMillis();
	String cacheLifetime;
	final Map<String, Maker> makers = new LinkedHashMap<String, Maker>();
	final Map<String, Model> models = new LinkedHashMap<String, Model>();
	final Map<String, Place> countries = new LinkedHashMap<String, Place>();
	final Map<String, Place> checkout = new LinkedHashMap<String, Place>();
	final Map<String, Service> services = new LinkedHashMap<String, Service>();
	final Map<String, BigDecimal> coupons = new LinkedHashMap<String, BigDecimal>();
	final Map<String, Rate> rates = new LinkedHashMap<String, Rate>();
	final List<String[]> customers = new ArrayList<String[]>();
	final List<String[]> addresses = new ArrayList<String[]>();

	Catalogue(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "cache_lifetime":
				cacheLifetime = f[1];
				break;
			case "manufacturer": {
				Maker m = new Maker();
				m.id = f[1]; m.name = f[2]; m.logo = f[3]; m.edtEstimated = f[4];
				makers.put(m.id, m);
				break;
			}
			case "model": {
				Model m = new Model();
				m.id = f[2]; m.name = f[3]; m.picture = f[4];
				makers.get(f[1]).models.add(m);
				models.put(m.id, m);
				break;
			}
			case "country":
			case "checkout_country": {
				Place p = new Place();
				p.id = f[1]; p.name = f[2];
				(f[0].equals("country") ? countries : checkout).put(p.id, p);
				break;
			}
			case "carrier":
				countries.get(f[1]).parts.put(f[2], f[3]);
				break;
			case "region":
				checkout.get(f[1]).parts.put(f[2], f[3]);
				break;
			case "service": {
				Service s = new Service();
				s.id = f[1]; s.models.addAll(Arrays.asList(f[2].split(","))); s.name = f[3]; s.price = f[4];
				s.special = f[5]; s.currency = f[6]; s.unit = f[7]; s.min = Integer.parseInt(f[8]);
				s.max = Integer.parseInt(f[9]); s.tutorial = f[10];
				services.put(s.id, s);
				break;
			}
			case "coupon":
				coupons.put(f[1].toUpperCase(), new BigDecimal(f[2]));
				break;
			case "shipping": {
				Rate r = new Rate();
				r.method = f[1]; r.code = f[2]; r.label = f[3]; r.price = new BigDecimal(f[4]);
				rates.put(r.code, r);
				break;
			}
			case "customer":
				customers.add(f);
				break;
			case "address":
				addresses.add(f);
				break;
			default:
				throw new IOException("Unknown catalogue line: " + line);
			}
		}
	}

	List<Service> servicesFor(String modelId) {
		List<Service> list = new ArrayList<Service>();
		for (Service s : services.values())
			if (s.models.contains(modelId))
				list.add(s);
		return list;
	}
}
