/*
 * Holds one users row; a non-zero isDeleted hides it from UserDao.
 */
package snr.keikopos.db.entities

data class UserEntity(
    val id: Int,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String?,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)
