/*
 * Stands in for the app server's map paths: the cells of the grid squares on screen, the cell search and a
 * cell's position, all answered from the cell list in stubs/server/data/map/cells.csv, filtered by the request's
 * fields. The grid (data/map/grid.properties) is the app's own: the service area of its resources cut into
 * M x N squares.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class MapRoutes {
	/** One row of cells.csv. */
	static final class Cell {
		String type, name, ename;
		int lac, ci, dir, band, bstype;
		double lng, lat;
	}

	/** The service area and its grid. */
	static final class Grid {
		double latMin, latMax, lngMin, lngMax;
		int m, n;

		/**
		 * The square a point lies in, or -1 outside the area: the area is cut into M rows of latitude and N
		 * columns of longitude, numbered row by row from the southern edge (row * N + column), as the app's
		 * Tools.getSG2 numbers them.
		 */
		int idOf(double lat, double lng) {
			if (lat < latMin || lat > latMax || lng < lngMin || lng > lngMax) {
				return -1;
			}
			int row = Math.min(m - 1, (int) Math.floor((lat - latMin) / ((latMax - latMin) / m)));
			int col = Math.min(n - 1, (int) Math.floor((lng - lngMin) / ((lngMax - lngMin) / n)));
			return row * n + col;
		}
	}

	private final List<Cell> cells;
	private final Grid grid;

	private MapRoutes(List<Cell> cells, Grid grid) {
		this.cells = cells;
		this.grid = grid;
	}

	public static void register(AppServer s) throws IOException {
		MapRoutes map = new MapRoutes(loadCells(), loadGrid());
		s.route("/map/getCellBySG.aspx", map::cellsBySG);
		s.route("/map/SearchCellByType.aspx", map::searchCell);
		s.route("/wlan/GetCellInfo.aspx", map::cellInfo);
	}

	static List<Cell> loadCells() throws IOException {
		List<Cell> list = new ArrayList<>();
		for (String line : AppServer.data("map/cells.csv").split("\n")) {
			if (line.startsWith("#") || line.startsWith("type,") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split(",");
			Cell c = new Cell();
			c.type = f[0];
			c.name = f[1];
			c.ename = f[2];
			c.lac = Integer.parseInt(f[3]);
			c.ci = Integer.parseInt(f[4]);
			c.lng = Double.parseDouble(f[5]);
			c.lat = Double.parseDouble(f[6]);
			c.dir = Integer.parseInt(f[7]);
			c.band = Integer.parseInt(f[8]);
			c.bstype = Integer.parseInt(f[9]);
			list.add(c);
		}
		return list;
	}

	static Grid loadGrid() throws IOException {
		Properties p = new Properties();
		p.load(new StringReader(AppServer.data("map/grid.properties")));
		Grid g = new Grid();
		g.latMin = Double.parseDouble(p.getProperty("LatMin"));
		g.latMax = Double.parseDouble(p.getProperty("LatMax"));
		g.lngMin = Double.parseDouble(p.getProperty("LngMin"));
		g.lngMax = Double.parseDouble(p.getProperty("LngMax"));
		g.m = Integer.parseInt(p.getProperty("M"));
		g.n = Integer.parseInt(p.getProperty("N"));
		return g;
	}

	/** Coordinates go out as degrees x 1e7 in whole numbers, as the app reads them. */
	private static long e7(double degrees) {
		return Math.round(degrees * 1e7);
	}

	/**
	 * type (GSM, TD or LTE) from the query, strsgids: the grid squares wanted. Indoor/Outdoor pick the base
	 * station types; ZFcell=1 keeps only the serving cell Lac/Ci. Every square asked for is answered, an empty
	 * one with an empty list, so the app does not ask for it again.
	 */
	private Object cellsBySG(Request req) throws Exception {
		String type = req.get("type");
		boolean indoor = "1".equals(req.get("Indoor"));
		boolean outdoor = "1".equals(req.get("Outdoor"));
		boolean servingOnly = "1".equals(req.get("ZFcell"));
		Set<Integer> wanted = new HashSet<>();
		JSONObject datas = new JSONObject();
		for (String id : req.get("strsgids").split(",")) {
			if (!id.trim().isEmpty()) {
				wanted.add(Integer.parseInt(id.trim()));
				datas.put(id.trim(), new JSONArray());
			}
		}
		for (Cell c : cells) {
			int sg = grid.idOf(c.lat, c.lng);
			if (!c.type.equalsIgnoreCase(type) || !wanted.contains(sg)) {
				continue;
			}
			if ((c.bstype == 0 && !indoor) || (c.bstype != 0 && !outdoor)) {
				continue;
			}
			if (servingOnly && !(String.valueOf(c.lac).equals(req.get("Lac")) && String.valueOf(c.ci).equals(req.get("Ci")))) {
				continue;
			}
			datas.getJSONArray(String.valueOf(sg)).put(new JSONArray().put(c.name).put(c.lac).put(c.ci).put(e7(c.lng))
					.put(e7(c.lat)).put(c.dir).put(c.band).put(c.bstype));
		}
		return new JSONObject().put("success", 1).put("result", "").put("Datas", datas).toString();
	}

	/**
	 * type: cellname (part of the name), lac or ci (equal); pageIndex counts from 0, pageCount rows a page.
	 */
	private Object searchCell(Request req) throws Exception {
		String type = req.get("type");
		String value = req.get("value").trim();
		List<Cell> found = new ArrayList<>();
		for (Cell c : cells) {
			boolean match = type.equals("cellname") ? c.name.contains(value) || c.ename.toLowerCase().contains(value.toLowerCase())
					: type.equals("lac") ? String.valueOf(c.lac).equals(value)
					: type.equals("ci") && String.valueOf(c.ci).equals(value);
			if (match && !value.isEmpty()) {
				found.add(c);
			}
		}
		int size = req.get("pageCount").isEmpty() ? 10 : Integer.parseInt(req.get("pageCount"));
		int page = req.get("pageIndex").isEmpty() ? 0 : Integer.parseInt(req.get("pageIndex"));
		JSONArray datas = new JSONArray();
		for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
			Cell c = found.get(i);
			datas.put(new JSONArray().put(c.name).put(c.lac).put(c.ci).put(e7(c.lng)).put(e7(c.lat)).put(c.dir)
					.put(c.bstype == 0 ? "室内" : "室外").put(c.type));
		}
		return new JSONObject().put("success", 1).put("result", "").put("Datas", datas).put("totalCount", found.size())
				.toString();
	}

	/** lac and ci (TAC and ECI for LTE), and the network type where the app names one. */
	private Object cellInfo(Request req) throws Exception {
		String type = req.get("type");
		JSONObject datas = new JSONObject();
		for (Cell c : cells) {
			if (String.valueOf(c.lac).equals(req.get("lac")) && String.valueOf(c.ci).equals(req.get("ci"))
					&& (type.isEmpty() || c.type.equalsIgnoreCase(type))) {
				datas.put("LAC", c.lac).put("CI", c.ci).put("小区名称", c.name).put("小区英文名", c.ename)
						.put("经度", e7(c.lng)).put("纬度", e7(c.lat)).put("网络类型", c.type);
				break;
			}
		}
		return new JSONObject().put("success", 1).put("result", "").put("Datas", datas).toString();
	}
}
