/*
 * Reads login users from the users table, hiding rows whose isDeleted is not 0. findByUserName
 * gives the first match or null, getAll sorts by userName, and both map rows through toUser.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UserEntity
import java.sql.ResultSet

class UserDao(private val db: KeikoDatabase) {
    fun findByUserName(userName: String): UserEntity? =
        db.query("SELECT * FROM users WHERE userName = ? AND isDeleted = 0", userName, map = ::toUser).firstOrNull()

    fun getAll(): List<UserEntity> = db.query("SELECT * FROM users WHERE isDeleted = 0 ORDER BY userName", map = ::toUser)

    private fun toUser(rs: ResultSet) = UserEntity(
        id = rs.getInt("id"),
        userId = rs.getString("userId"),
        userName = rs.getString("userName"),
        password = rs.getString("password"),
        level = rs.getString("level"),
        rowVersion = rs.getLong("rowVersion"),
        isDeleted = rs.getInt("isDeleted"),
        isSynced = rs.getInt("isSynced")
    )
}
