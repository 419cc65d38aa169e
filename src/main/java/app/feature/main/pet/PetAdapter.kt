/*
 * Shows each PetData as one item_pet row: the pet's name goes into the text view, and its picture
 * is loaded into a PetImageView with all four corners rounded. The adapter holds no state of its
 * own.
 */
package app.feature.main.pet

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivalio.model.PetData
import com.petcare.app.R
import com.midabex.detail.PetImageView

import app.cache.util.DensityUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 宠物列表适配器
 * 功能描述:
 *    用于在RecyclerView中展示宠物列表
 *    设置宠物名称，并加载圆角宠物图片
 */
class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_pet) {
    /**
     * 绑定数据到视图
     * 功能描述:
     *    设置宠物名称
     *    加载宠物图片并应用圆角效果
     * @param holder ViewHolder实例，用于访问视图
     * @param item 宠物数据对象
     */
    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.tvItemPetName, item.name)
        
        // 加载宠物图片
        val imageView: PetImageView = holder.getView<PetImageView>(R.id.ivItemPetIcon)
        // A new transformation is set on every bind, before the image load, with radius 15 and
        // margin 0.
        imageView.setTransformation(
            RoundedCornersTransformation(
                15,
                0,
                RoundedCornersTransformation.CornerType.ALL // 四角都使用圆角
            )
        )
        
        // The size argument is 80dp converted to pixels by DensityUtil.
        imageView.loadImage(item.pic, DensityUtil.dp(80f))

    }

}
