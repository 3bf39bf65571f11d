/*
 * Part of the stand-in for the Oracle server of the thesis database (its object types and collections).
 */
package oraclestandin;

import java.io.Serializable;

/**
 * A value of one of the database's object types (Point, MPointUnit, SDO_GEOMETRY, ...) or of one of its
 * collection types (Movement, NumberArray, MRegionUnitTable, ...), as kept in the tables.
 */
final class Obj implements Serializable
{
	private static final long serialVersionUID = 1L;

	final String type;
	final boolean collection;
	final Object[] values;

	Obj(String type, boolean collection, Object[] values)
	{
		this.type = type;
		this.collection = collection;
		this.values = values;
	}
}
