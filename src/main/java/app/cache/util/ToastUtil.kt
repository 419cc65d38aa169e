package app.cache.util

import android.widget.Toast
import com.dalvador.app.CallShowApplication

object ToastUtil {
    fun show(msg: String) {
        Toast.makeText(CallShowApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
