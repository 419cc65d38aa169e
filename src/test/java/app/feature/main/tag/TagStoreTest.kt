/*
 * Checks that the tag store keys items by position, and that removing every item leaves an empty
 * stored string.
 */
package app.feature.main.tag

import app.cache.util.AgreementPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagStoreTest {
    private fun ids() = TagStore.loadTags().map { it.position to it.description }

    @Test
    fun positionIsTheKey() {
        TagStore.addTag(ContentItem(1, description = "a"))
        TagStore.addTag(ContentItem(2, description = "b"))
        // Position 1 again: "c" replaces "a" and now follows "b".
        TagStore.addTag(ContentItem(1, description = "c"))
        assertEquals(listOf(2 to "b", 1 to "c"), ids())

        TagStore.updateTag(ContentItem(2, description = "d"))
        // Updating keeps position 2 in place, and unknown position 9 adds nothing.
        TagStore.updateTag(ContentItem(9, description = "e"))
        assertEquals(listOf(2 to "d", 1 to "c"), ids())

        TagStore.removeTag(ContentItem(2))
        TagStore.removeTag(ContentItem(1))
        assertEquals(emptyList<Pair<Int, String?>>(), ids())
        assertEquals("", AgreementPrefs.getString("wish"))
    }
}
