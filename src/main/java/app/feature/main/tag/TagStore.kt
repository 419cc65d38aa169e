/*
 * Persists tags as a JSON list of ContentItem under the preference key "wish" and identifies items
 * by their position field. Every change loads the whole list, edits it in memory and writes all of
 * it back through saveTags.
 */
package app.feature.main.tag

import android.text.TextUtils
import app.cache.util.AgreementPrefs
import app.feature.main.tag.ContentItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object TagStore {

    @JvmStatic
    fun loadTags():ArrayList<ContentItem> {
        val wishData:String? = AgreementPrefs.getString("wish")
        // A missing or empty value, which saveTags writes for an empty list, yields a new empty
        // list.
        if (TextUtils.isEmpty(wishData)
        ) {
            return ArrayList()
        }
        val wishType: Type = object : TypeToken<List<ContentItem?>?>() {}.type
        return Gson().fromJson(wishData, wishType)
    }

    fun addTag(item:ContentItem){
        var wishList:ArrayList<ContentItem> = loadTags()
        val iterator = wishList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().position == item.position) {
                iterator.remove()
            }
        }
        // Any item with the same position is dropped first, so the new one lands at the end:
        // positions 1,2,3 plus a new 2 become 1,3,2.
        wishList.add(item)
        saveTags(wishList)
    }
    fun removeTag(item:ContentItem){
        var wishList:ArrayList<ContentItem> = loadTags()
        val iterator = wishList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().position == item.position) {
                iterator.remove()
            }
        }
        saveTags(wishList)
    }

    fun updateTag(wishItem:ContentItem){
        var wishList:ArrayList<ContentItem> = loadTags()
        // Matches are replaced in place, keeping the order; if no position matches, the list is
        // saved unchanged.
        for(i in 0..< wishList.size){
            if(wishList[i].position == wishItem.position){
                wishList[i] = wishItem
            }
        }
        saveTags(wishList)
    }

    fun saveTags(tagList:List<ContentItem>){
        if(tagList.isEmpty()){
            AgreementPrefs.putString("wish","")
        }else {
            val gson = Gson()
            val jsonTags = gson.toJson(tagList)
            AgreementPrefs.putString("wish", jsonTags)
        }
    }
}
