/*
 * Stand-in for the Oracle server of the thesis database: its tables (mpointtable, icebergs, sdo_geometries,
 * testgeom, tmp_session_intersections), the object types they hold and the PL/SQL package MOV_SPT.
 * It answers the plain SQL statements the thesis.db classes and the database mains send, and keeps the
 * committed tables in one file so that separate runs share them.
 */
package oraclestandin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tables of one database file and the statements run on them. A connection works on the tables as last
 * committed until its first change; its changes reach the file on commit and are dropped on rollback.
 */
final class Database
{
	/** Columns of each table, as the code reads them. */
	private static final Map<String, String[]> SCHEMA = Map.of(
			"MPOINTTABLE", new String[] {"MPID", "MOV"},
			"ICEBERGS", new String[] {"ICEBERGID", "ICEMOVEMENT"},
			"SDO_GEOMETRIES", new String[] {"ID", "GEOM"},
			"TESTGEOM", new String[] {"GEOMID", "GEOMMOVEMENT"},
			"TMP_SESSION_INTERSECTIONS", new String[] {"GEOM"});

	/** Attribute count of each object type; -1 for the collection types. */
	private static final Map<String, Integer> TYPES = Map.ofEntries(
			Map.entry("POINT", 3), Map.entry("TIMEINTERVAL", 2), Map.entry("VARIABILITYFUNCTION", 3),
			Map.entry("MPOINTUNIT", 3), Map.entry("MPOINT", 2), Map.entry("MREGIONUNIT", 2),
			Map.entry("SDO_GEOMETRY", 5), Map.entry("MOVEMENT", -1), Map.entry("NUMBERARRAY", -1),
			Map.entry("MREGIONUNITTABLE", -1), Map.entry("TIMEINTERVALTABLE", -1),
			Map.entry("SDO_ELEM_INFO_ARRAY", -1), Map.entry("SDO_ORDINATE_ARRAY", -1));

	/** Precision of an Oracle NUMBER. */
	private static final MathContext NUMBER = new MathContext(38);

	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(?:('(?:[^']|'')*')|([A-Za-z_][A-Za-z0-9_$#.]*)|(\\d+(?:\\.\\d*)?|\\.\\d+)|(\\S))");

	/** The committed content: rows are {rowid, column values...}. */
	private static final class State implements Serializable
	{
		private static final long serialVersionUID = 1L;
		final HashMap<String, ArrayList<Object[]>> tables = new HashMap<>();
		long mpointSequence, rowSequence;
	}

	/** What a statement gives back: the rows of a query, or the count of rows changed and the new row's ROWID. */
	static final class Result
	{
		String[] labels;
		List<Object[]> rows;
		int count;
		String rowid;
	}

	private final File file;
	private State state;
	private boolean dirty;

	// the statement being run
	private List<String> tok;
	private int p;
	private String[] cols;
	private Object[] row;

	Database(File file)
	{
		this.file = file;
	}

	synchronized void commit() throws SQLException
	{
		if (!dirty)
			return;
		File tmp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(state);
		} catch (IOException ex) {
			throw new SQLException("cannot write " + tmp + ": " + ex, ex);
		}
		try {
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			throw new SQLException("cannot write " + file + ": " + ex, ex);
		}
		dirty = false;
	}

	synchronized void rollback()
	{
		dirty = false;
	}

	private void load() throws SQLException
	{
		if (!file.exists()) {
			state = new State();
			for (String t : SCHEMA.keySet())
				state.tables.put(t, new ArrayList<>());
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			state = (State) in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			throw new SQLException("cannot read " + file + ": " + ex, ex);
		}
	}

	/** Runs one statement. */
	synchronized Result execute(String sql) throws SQLException
	{
		if (!dirty)
			load();
		tok = new ArrayList<>();
		Matcher m = TOKEN.matcher(sql);
		while (m.lookingAt()) {
			tok.add(m.group().trim());
			m.region(m.end(), sql.length());
		}
		if (!sql.substring(m.regionStart()).isBlank())
			throw new SQLException("ORA-00911: invalid character");
		p = 0;
		row = null;
		Result res = new Result();
		String verb = word();
		if (verb.equals("SELECT"))
			select(res);
		else if (verb.equals("INSERT")) {
			expect("INTO");
			List<Object[]> rows = table();
			expect("VALUES");
			expect("(");
			List<Object> v = list();
			Object first = v.get(0);
			if (v.size() == 1 && cols.length > 1 && first instanceof Obj && !((Obj) first).collection
					&& ((Obj) first).values.length == cols.length)
				v = Arrays.asList(((Obj) first).values); // a row of an object table
			if (v.size() != cols.length)
				throw new SQLException(v.size() < cols.length ? "ORA-00947: not enough values" : "ORA-00913: too many values");
			end();
			Object[] r = new Object[cols.length + 1];
			// A ROWID here is a running counter, unlike Oracle's, which encodes where the row is
			// stored.
			r[0] = res.rowid = String.format("AAAR%014d", ++state.rowSequence);
			for (int i = 0; i < cols.length; i++)
				r[i + 1] = v.get(i);
			rows.add(r);
			res.count = 1;
			dirty = true;
		} else if (verb.equals("UPDATE")) {
			List<Object[]> rows = table();
			expect("SET");
			// Only one column is set: a further ", col = value" reaches where() and fails with
			// ORA-00933, unlike Oracle, which sets several.
			int c = column(word());
			expect("=");
			Object v = expr();
			int where = where();
			for (Object[] r : rows)
				if (matches(r, where)) {
					r[c] = v;
					res.count++;
				}
			dirty = true;
		} else if (verb.equals("DELETE")) {
			expect("FROM");
			List<Object[]> rows = table();
			int where = where();
			List<Object[]> gone = new ArrayList<>();
			for (Object[] r : rows)
				if (matches(r, where))
					gone.add(r);
			rows.removeAll(gone);
			res.count = gone.size();
			dirty = true;
		} else
			throw new SQLException("ORA-00900: invalid SQL statement");
		return res;
	}

	private void select(Result res) throws SQLException
	{
		int list = p, depth = 0;
		List<String> labels = new ArrayList<>();
		StringBuilder label = new StringBuilder();
		for (; p < tok.size() && !(depth == 0 && tok.get(p).equalsIgnoreCase("FROM")); p++) {
			String t = tok.get(p);
			depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
			if (depth == 0 && t.equals(",")) {
				labels.add(label.toString());
				label.setLength(0);
			} else
				label.append(t);
		}
		labels.add(label.toString());
		expect("FROM");
		List<Object[]> rows = table();
		boolean star = labels.size() == 1 && labels.get(0).equals("*");
		res.labels = star ? cols : labels.toArray(new String[0]);
		int where = where();
		res.rows = new ArrayList<>();
		// Rows come in insertion order. ORDER BY is refused by end(), unlike Oracle, which accepts
		// it and otherwise guarantees no order.
		for (Object[] r : rows) {
			if (!matches(r, where))
				continue;
			if (star)
				res.rows.add(Arrays.copyOfRange(r, 1, r.length));
			else {
				row = r;
				p = list;
				res.rows.add(list().toArray());
				row = null;
			}
		}
	}

	/** The place of the WHERE clause's condition (-1 when there is none, and then the statement must end). */
	private int where() throws SQLException
	{
		if (p < tok.size() && tok.get(p).equalsIgnoreCase("WHERE")) {
			int at = ++p;
			p = tok.size(); // the condition runs to the end: matches reads it for each row
			return at;
		}
		end();
		return -1;
	}

	/** Whether a row meets the condition {@code a = b} that starts at token {@code where}. */
	private boolean matches(Object[] r, int where) throws SQLException
	{
		// Only a single a = b is read. AND, OR and other comparisons end in ORA-00933, unlike
		// Oracle, which accepts them.
		if (where < 0)
			return true;
		row = r;
		p = where;
		Object a = expr();
		expect("=");
		Object b = expr();
		end();
		row = null;
		if (a instanceof BigDecimal && b instanceof BigDecimal)
			return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
		return a != null && a.equals(b);
	}

	private List<Object[]> table() throws SQLException
	{
		String name = word();
		cols = SCHEMA.get(name);
		if (cols == null)
			throw new SQLException("ORA-00942: table or view does not exist");
		return state.tables.get(name);
	}

	private int column(String name) throws SQLException
	{
		for (int i = 0; i < cols.length; i++)
			if (cols[i].equals(name))
				return i + 1;
		throw new SQLException("ORA-00904: \"" + name + "\": invalid identifier");
	}

	/** Values separated by commas up to a closing parenthesis (consumed) or the word FROM (not consumed). */
	private List<Object> list() throws SQLException
	{
		List<Object> v = new ArrayList<>();
		if (p < tok.size() && tok.get(p).equals(")")) {
			p++;
			return v;
		}
		do
			v.add(expr());
		while (p < tok.size() && tok.get(p++).equals(","));
		if (!tok.get(p - 1).equals(")"))
			p--;
		return v;
	}

	private Object expr() throws SQLException
	{
		if (p >= tok.size())
			throw new SQLException("ORA-00936: missing expression");
		String t = tok.get(p++);
		char c = t.charAt(0);
		if (t.equals("-"))
			return ((BigDecimal) expr()).negate();
		if (c == '\'')
			return t.substring(1, t.length() - 1).replace("''", "'");
		if (Character.isDigit(c) || c == '.')
			return number(new BigDecimal(t));
		if (!Character.isLetter(c) && c != '_')
			throw new SQLException("ORA-00936: missing expression");
		String name = t.toUpperCase();
		if (p < tok.size() && tok.get(p).equals("(")) {
			p++;
			return call(name, list());
		}
		if (name.equals("NULL"))
			return null;
		if (row == null)
			throw new SQLException("ORA-00984: column not allowed here");
		return name.equals("ROWID") ? row[0] : row[column(name)];
	}

	private Object call(String name, List<Object> a) throws SQLException
	{
		switch (name) {
			case "MOV_SPT.CHAR2DATE":
				SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy H:m:s");
				f.setLenient(false);
				try {
					return new Timestamp(f.parse((String) a.get(0)).getTime());
				} catch (ParseException ex) {
					throw new SQLException("ORA-01843: not a valid date: " + a.get(0));
				}
			case "MOV_SPT.GETIDSAT":
				return idsAt((Obj) a.get(0), (Timestamp) a.get(1));
			case "MOV_SPT.NUMBERARRAY2SDOPOLYGONAT":
				return polygonAt((Obj) a.get(0), (Timestamp) a.get(1));
			case "MOV_SPT.GETTIMEPERIOD":
				Obj units = (Obj) a.get(0);
				if (units == null)
					return null;
				Object[] intervals = new Object[units.values.length];
				for (int i = 0; i < intervals.length; i++)
					intervals[i] = ((Obj) units.values[i]).values[0];
				return new Obj("TIMEINTERVALTABLE", true, intervals);
			case "MOV_SPT.COALESCINGTIMEPERIOD":
				return coalesce((Obj) a.get(0));
			case "MPOINT":
				if (a.size() == 1)
					a.add(0, BigDecimal.valueOf(++state.mpointSequence));
				break;
			default:
		}
		Integer n = TYPES.get(name);
		if (n == null)
			throw new SQLException("ORA-00904: \"" + name + "\": invalid identifier");
		if (n >= 0 && a.size() != n)
			throw new SQLException("ORA-02315: incorrect number of arguments for default constructor " + name);
		return new Obj(name, n < 0, a.toArray());
	}

	/** A NUMBER comes back without trailing zeros (10, 2.5). */
	private static BigDecimal number(BigDecimal n)
	{
		n = n.stripTrailingZeros();
		return n.scale() < 0 ? n.setScale(0) : n;
	}

	private static boolean holds(Obj interval, Timestamp t)
	{
		Timestamp start = (Timestamp) interval.values[0], end = (Timestamp) interval.values[1];
		return start != null && !t.before(start) && (end == null || !t.after(end));
	}

	/** MOV_SPT.getIdsAt: the moving points of the region unit whose interval holds t. */
	private static Object idsAt(Obj units, Timestamp t)
	{
		if (units != null)
			for (Object u : units.values)
				if (u != null && holds((Obj) ((Obj) u).values[0], t))
					return ((Obj) u).values[1];
		return null;
	}

	/** Position (x, y, z) at t of the moving point with this id: start point plus velocity per second. */
	private BigDecimal[] positionAt(BigDecimal id, Timestamp t)
	{
		for (Object[] r : state.tables.get("MPOINTTABLE")) {
			if (r[1] == null || ((BigDecimal) r[1]).compareTo(id) != 0 || r[2] == null)
				continue;
			for (Object u : ((Obj) r[2]).values) {
				Object[] unit = ((Obj) u).values;
				Obj ti = (Obj) unit[1];
				if (!holds(ti, t))
					continue;
				BigDecimal seconds = BigDecimal.valueOf(t.getTime() - ((Timestamp) ti.values[0]).getTime(), 3);
				BigDecimal[] pos = new BigDecimal[3];
				for (int i = 0; i < 3; i++) {
					pos[i] = (BigDecimal) ((Obj) unit[0]).values[i];
					if (unit[2] != null && ((Obj) unit[2]).values[i] != null)
						pos[i] = pos[i].add(((BigDecimal) ((Obj) unit[2]).values[i]).multiply(seconds, NUMBER), NUMBER);
				}
				for (int i = 0; i < 3; i++)
					pos[i] = number(pos[i]);
				return pos;
			}
		}
		return null;
	}

	/** MOV_SPT.numberArray2SDOPolygonAt: the closed polygon of the moving points' positions at t. */
	private Object polygonAt(Obj ids, Timestamp t)
	{
		if (ids == null)
			return null;
		List<Object> ords = new ArrayList<>();
		for (Object id : ids.values) {
			BigDecimal[] pos = positionAt((BigDecimal) id, t);
			if (pos != null)
				ords.addAll(Arrays.asList(pos));
		}
		if (ords.isEmpty())
			return null;
		ords.addAll(ords.subList(0, 3));
		Object[] info = {BigDecimal.ONE, BigDecimal.valueOf(1003), BigDecimal.ONE};
		return new Obj("SDO_GEOMETRY", false, new Object[] {BigDecimal.valueOf(3003), null, null,
				new Obj("SDO_ELEM_INFO_ARRAY", true, info), new Obj("SDO_ORDINATE_ARRAY", true, ords.toArray())});
	}

	/** MOV_SPT.coalescingTimePeriod: overlapping or touching intervals merged; an open interval ends at its start. */
	private static Object coalesce(Obj period)
	{
		if (period == null)
			return null;
		List<Timestamp[]> in = new ArrayList<>();
		for (Object o : period.values) {
			Object[] v = ((Obj) o).values;
			in.add(new Timestamp[] {(Timestamp) v[0], (Timestamp) (v[1] == null ? v[0] : v[1])});
		}
		in.sort(new Comparator<Timestamp[]>() {
			public int compare(Timestamp[] a, Timestamp[] b)
			{
				return a[0].compareTo(b[0]);
			}
		});
		List<Object> out = new ArrayList<>();
		Timestamp[] cur = null;
		for (Timestamp[] i : in) {
			if (cur != null && !i[0].after(cur[1])) {
				if (i[1].after(cur[1]))
					cur[1] = i[1];
				continue;
			}
			cur = i;
			out.add(new Obj("TIMEINTERVAL", false, cur));
		}
		return new Obj("TIMEINTERVALTABLE", true, out.toArray());
	}

	private String word() throws SQLException
	{
		if (p >= tok.size())
			throw new SQLException("ORA-00900: invalid SQL statement");
		return tok.get(p++).toUpperCase();
	}

	private void expect(String t) throws SQLException
	{
		if (p >= tok.size() || !tok.get(p).equalsIgnoreCase(t))
			throw new SQLException("ORA-00933: SQL command not properly ended (" + t + " expected)");
		p++;
	}

	private void end() throws SQLException
	{
		if (p < tok.size())
			throw new SQLException("ORA-00933: SQL command not properly ended");
	}
}
