/*
 * Lists the four kinds of table constraint: unique, primary key, foreign key and check.
 */
package AlvaTia;

public enum ConstraintType {
    UNIQUE,
    PRIMARY_KEY,
    FOREIGN_KEY,
    CHECK
}
