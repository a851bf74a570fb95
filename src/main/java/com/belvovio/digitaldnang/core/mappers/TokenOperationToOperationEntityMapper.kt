/*
 * Converts a TokenOperation into a visible OperationEntity for storage in two steps: the operation
 * type becomes an intermediate code, and that code becomes the stored identifierType.
 */
package com.belvovio.digitaldnang.core.mappers

import com.belvovio.digitaldnang.Constants
import com.belvovio.digitaldnang.model.TokenOperation
import com.belvovio.historymanager.data.entities.OperationEntity

class TokenOperationToOperationEntityMapper :
    Mapper<TokenOperation, OperationEntity> {
    override fun mapFrom(from: TokenOperation): OperationEntity {
        // Intermediate codes are SSLAUTH 1, CHANGEPIN 2 and UNLOCKPIN 3, and any other type
        // becomes -1.
        val type = when (from.type) {
            Constants.OperationType.SSLAUTH -> 1
            Constants.OperationType.CHANGEPIN -> 2
            Constants.OperationType.UNLOCKPIN -> 3
            else -> -1
        }

        // Remaps the code so the stored value agrees with the reverse mapper. For example, SSLAUTH
        // goes from 1 to 3 and reads back as SSLAUTH, while -1 throws IllegalStateException.
        val identifierType = when (type) {
            1 -> 3
            2 -> 1
            3 -> 2
            else -> error("Impossible to map this TokenOperation object.")
        }

        return OperationEntity(
            uuid = from.uuid,
            identifierType = identifierType,
            date = from.date,
            identityName = from.device,
            latitude = from.latitude,
            longitude = from.longitude,
            address = from.address,
            softwareId = from.softwareId,
            description = from.value,
            status = OperationEntity.STATUS_VISIBLE
        )

    }


}
