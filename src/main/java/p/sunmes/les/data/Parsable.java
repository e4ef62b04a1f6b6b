package p.sunmes.les.data;

import java.util.Map;

/**
 * A record made from one row of a data table.
 */
public interface Parsable {

    /** Takes the row's cells by column name; false drops the record. */
    boolean parse(Map<String, String> args);

    int getId();
}
