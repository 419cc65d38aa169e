package app.feature.main.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Fragment基类
 * 功能描述：
 *    1. 由子类提供布局并创建视图
 *    2. 首次可见恢复时初始化视图并请求数据
 *    3. 销毁视图时重置加载状态并清理缓存
 */
abstract class BaseFragment : Fragment() {
    
    /**
     * 获取布局资源ID
     * @return Int 布局资源ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化视图
     */
    abstract fun setupViews()

    /**
     * 请求数据
     */
    abstract fun fetchData()

    /**
     * 视图缓存/是否已加载
     */
    private var cachedViews: HashMap<*, *>? = null
    private var loaded = false

    /**
     * 创建Fragment视图
     * @param inflater 布局填充器
     * @param container 父容器
     * @param savedInstanceState 保存的实例状态
     * @return View? 创建的视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * 销毁Fragment视图
     * 功能描述：
     *    1. 重置加载状态
     *    2. 清理视图缓存
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting here makes the next onResume run setupViews and fetchData again for the newly
        // created view.
        loaded = false
        clearCache()
    }
    
    /**
     * 处理Fragment恢复事件
     * 功能描述：
     *    尚未加载且未隐藏时加载Fragment数据
     */
    override fun onResume() {
        super.onResume()
        // 检查Fragment是否已加载且未隐藏
        if (!loaded && !isHidden) {
            // 加载数据
            loadData()
            // Set only after loadData returns, so if loadData throws, the next onResume tries
            // again.
            loaded = true
        }
    }

    /**
     * 加载Fragment数据
     * 功能描述：
     *    1. 初始化视图
     *    2. 请求数据
     */
    open fun loadData() {
        setupViews()
        fetchData()
    }

    /**
     * 清理Fragment视图缓存
     */
    open fun clearCache() {
        cachedViews?.clear()
    }
}
