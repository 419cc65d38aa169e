/*
 * Checks version comparison and the cache size text.
 */
package app.cache.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CacheUtilsTest {
    @Test
    fun versionsCompareByTheirNumbers() {
        // Parts compare as numbers, so 1.10 is newer than 1.9.0, while 1.0.0 against 1.0 is not
        // newer.
        assertTrue(CacheUtils.isNewVersion("1.0.0", "1.1.0"))
        assertTrue(CacheUtils.isNewVersion("1.9.0", "1.10"))
        assertFalse(CacheUtils.isNewVersion("1.0.0", "1.0"))
        assertFalse(CacheUtils.isNewVersion("2.0.1", "2.0.0"))
    }

    @Test
    fun cacheSizeIsShownInTheLargestUnit() {
        val context = RuntimeEnvironment.getApplication()
        CacheUtils.clearCache(context)
        // 1536 KiB is 1.5 MiB, shown with two decimals as 1.50MB; clearing first keeps older files
        // out of the total.
        File(context.cacheDir, "a").writeBytes(ByteArray(1536 * 1024))
        assertEquals("1.50MB", CacheUtils.getCacheSize(context))
        assertEquals(32, CacheUtils.hash("x").length)
    }
}
