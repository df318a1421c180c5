/*
 * Shows the text of the policy.txt asset rendered as HTML in a TextView, with a back icon that
 * leaves the screen.
 */
package com.priberio.fakesms.view.activity

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.priberio.fakesms.R
import com.priberio.fakesms.utils.CommonUtils
import com.priberio.fakesms.view.base.BaseActivity

class PolicyActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_policy
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        var content: String = CommonUtils.instance.readFileFromAssets("policy.txt")
        findViewById<TextView>(R.id.tv_policy).setText(Html.fromHtml(content))
    }

    /**
     * Only the back icon registers this listener, so every click is handled as a back press.
     */
    override fun onClick(v: View?) {
        onBackPressed()
    }
}
