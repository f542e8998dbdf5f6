package arb.mhm.arbsqlserver;

/**
 * Separators used when several statements or rows are joined into one SQL text.
 */
public class ArbSQLConst {
    // Joins statements sent in one execSQL call; ArbDbSQL splits on it for every backend but
    // MSSQL, which takes the whole batch.
    public static final String NewLineSQL = ";\n";
    // Joins the value rows of one multi-row insert.
    public static final String NewInsertSQL = ",\n";
}
