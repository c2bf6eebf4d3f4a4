package AlvaTia;

public enum SetOperation {
    /**
     * Returns all the values from this query and all the values from right query.
     * Any duplicates are eliminated.
     */
    UNION,

    /**
     * Returns all the values from this query and all the values from the right query.
     * Duplicates are preserved.
     */
    UNION_ALL,

    /**
     * Returns rows of the first row set that were not found in the second.
     */
    EXCEPT,

    /**
     * Returns all the values that are found in this query and the right query.
     */
    INTERSECT
}
