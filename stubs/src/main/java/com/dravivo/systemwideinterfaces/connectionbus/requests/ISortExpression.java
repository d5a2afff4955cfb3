// Plain stand-in for the Dravivo runtime (not served): the sort direction of a query.
package com.dravivo.systemwideinterfaces.connectionbus.requests;

public interface ISortExpression {
    enum SortDirection {
        ASC, DESC;

        /** "Descending", "desc" and "DESC" give DESC; anything else gives ASC. */
        public static SortDirection parse(String text) {
            return text != null && text.toLowerCase().startsWith("desc") ? DESC : ASC;
        }
    }
}
