/*
 * Rebuilds a TokenOperation from a stored operation entity. The numeric identifierType picks the
 * operation type, the plain fields are copied over, and the coordinates become a Location only
 * when both are present.
 */
package com.belvovio.digitaldnang.core.mappers

import android.location.Location
import com.belvovio.digitaldnang.Constants
import com.belvovio.digitaldnang.model.TokenOperation
import com.belvovio.historymanager.data.entities.OperationEntity

class OperationEntityToTokenOperationMapper : Mapper<OperationEntity, TokenOperation> {
    override fun mapFrom(from: OperationEntity): TokenOperation {

        // Codes 1, 2 and 3 map to CHANGEPIN, UNLOCKPIN and SSLAUTH, which mirrors the reverse
        // mapper's table. Any other code throws IllegalStateException.
        val operation = when (from.identifierType) {
            1 -> TokenOperation(Constants.OperationType.CHANGEPIN)
            2 -> TokenOperation(Constants.OperationType.UNLOCKPIN)
            3 -> TokenOperation(Constants.OperationType.SSLAUTH)
            else -> error("Impossible to map this OperationEntity object.")
        }

        operation.device = from.identityName
        operation.value = from.description
        operation.date = from.date
        operation.uuid = from.uuid
        operation.address = from.address
        operation.softwareId = from.softwareId

        // A latitude without a longitude, or the reverse, is dropped, and the Location is created
        // with an empty provider name.
        if (from.latitude != null && from.longitude != null) {
            val loc = Location("")
            loc.latitude = from.latitude!!
            loc.longitude = from.longitude!!
            operation.setLocation(loc)
        }
        return operation
    }
}
