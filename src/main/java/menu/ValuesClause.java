/*
 * Holds a UTF-8 byte pattern with three %s slots and a literal value.
 */
package menu;

import java.nio.charset.StandardCharsets;

public final class ValuesClause {

    public static final byte[] valuesFormat = "(%s,%s,%s,value)".getBytes(StandardCharsets.UTF_8);
}
