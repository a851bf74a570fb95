package com.belvovio.historymanager.filters

data class OperationFilterState(
    val status: Int? = 0,
    val identityNamePrefix: String? = null,
    val identityName: String? = null
) {
    /**
     * Builds the body of a WHERE clause. Conditions are joined with AND, e.g. status=1 and prefix
     * "O'B" gives "status = 1 AND identity_name LIKE 'O''B%'". With all fields null the result is
     * empty.
     */
    override fun toString(): String {
        val conditions = mutableListOf<String>()

        status?.let {
            conditions.add("status = $status")
        }

        // Single quotes are doubled so the values stay inside their SQL string literals
        identityNamePrefix?.let {
            conditions.add("identity_name LIKE '${identityNamePrefix.replace("'", "''")}%'")
        }

        identityName?.let {
            conditions.add("identity_name = '${identityName.replace("'", "''")}'")
        }

        // Join conditions using AND operator
        return conditions.joinToString(" AND ")
    }
}
