/*
 * Implements ChatKit's IUser over private fields read through getters. It is a plain class rather
 * than a data class, so two Users are equal only when they are the same object.
 */
package taldarel.model

import com.stfalcon.chatkit.commons.models.IUser

enum class UserType { client, trainer }

/** The signed-in user (getUserProfile) and the author of a chat message. */
class User(
    private val id: String = "",
    private val name: String = "",
    private val avatar: String? = null,
    val user_type: UserType? = null
) : IUser {
    override fun getId() = id
    override fun getName() = name
    override fun getAvatar() = avatar
}
