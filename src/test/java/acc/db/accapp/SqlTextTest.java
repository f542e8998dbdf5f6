/*
 * Checks the exact SQL text the shared helpers build: quoted string, Unicode and GUID literals,
 * the national int literal, and the pieces of a stored-procedure call. Each assertion compares a
 * whole string, so any change in quoting or spacing fails it.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The SQL text the shared helpers build: literals and the pieces of stored-procedure calls. */
public class SqlTextTest {

    @Test
    public void literalsQuoteTheirText() {
        assertEquals("'O''Neil'", SqlLiterals.quoteString("O'Neil"));
        // quoteUnicode turns the single quote into a space rather than doubling it, and adds the N
        // prefix.
        assertEquals("N'O Neil'", SqlLiterals.quoteUnicode("O'Neil"));
        assertEquals("'00000000-0000-0000-0000-000000000000'", SqlLiterals.quoteGuid(null));
        assertEquals("N'5;'", SqlLiterals.toNationalIntLiteral(5));
        // A negative number gives an empty national literal, while 5 gives its digits followed by
        // a semicolon.
        assertEquals("N''", SqlLiterals.toNationalIntLiteral(-1));
        // quoteEscaped only wraps its text in quotes. Quotes already doubled inside stay as they
        // are.
        assertEquals("' and Name = ''x'''", SqlLiterals.quoteEscaped(" and Name = ''x''"));
    }

    @Test
    public void procedureArgumentsAreQuotedGuidsAndBits() {
        String guid = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";
        // The GUID is appended inside single quotes after the exec text.
        String sql = TextBuilder.appendEncoded(guid, new StringBuilder(" exec proUpdateRoleSystem "));
        // newBuilder2 adds the ", " separator, and appendAndBuild writes true as 1, giving the
        // string the next line expects.
        sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), true);
        assertEquals(" exec proUpdateRoleSystem '" + guid + "', 1", sql);
        // The prefix comes out before the number even though it is the second argument.
        assertEquals("Error Not Field: 3", TextBuilder.concatIntString(3, "Error Not Field: "));
    }
}
