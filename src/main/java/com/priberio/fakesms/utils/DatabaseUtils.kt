/*
 * Keeps the list of User objects as one JSON string under a single key in a private
 * SharedPreferences file, reading the whole list back and rewriting it on every save.
 */
package com.priberio.fakesms.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priberio.fakesms.model.User

class DatabaseUtils {
    companion object {
        var instance: DatabaseUtils = DatabaseUtils()
    }
    private val KEY_MESSAGE = "KEY_MESSAGE"
    private val FILE_MESSAGE = "FILE_MESSAGE"

    /**
     * Appends to the stored list without checking for duplicates, then writes the entire list
     * back.
     */
    fun saveUser(ctx: Context, user: User) {

        var userList = getUserList(ctx)
        userList.add(user)

        saveList(ctx, userList)
    }

    fun saveList(ctx: Context, list: MutableList<User>) {
        val sharedPref = ctx.getSharedPreferences(FILE_MESSAGE, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString(KEY_MESSAGE, Gson().toJson(list))
        editor.apply()
    }

    fun getUserList(ctx: Context): MutableList<User> {
        var listUser = mutableListOf<User>()
        val sharedPref = ctx.getSharedPreferences(FILE_MESSAGE, Context.MODE_PRIVATE)
        val json = sharedPref.getString(KEY_MESSAGE, "")!!
        // An empty string means nothing has been saved yet, so an empty list is returned instead
        // of parsing.
        if (json.isEmpty()) return listUser
        listUser = fromJson(json)
        return listUser
    }

    inline fun <reified T> fromJson(json: String): T {
        val gson = Gson()
        return gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
    }

}
