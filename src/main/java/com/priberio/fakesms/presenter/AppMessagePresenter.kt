/*
 * Builds the fixed list of chat apps to choose from, tracks which one is checked, and reports
 * through an OnActionAppMessage callback. loadData delivers the list first. chooseApp then changes
 * the flags in the caller's list in place and signals with null instead of a new list.
 * showAppMessage opens a dialog for an app key and asks the shared Admod to load an interstitial.
 */
package com.priberio.fakesms.presenter

import android.content.Context
import com.priberio.fakesms.App
import com.priberio.fakesms.R
import com.priberio.fakesms.event.OnActionAppMessage
import com.priberio.fakesms.model.AppMessage
import com.priberio.fakesms.view.dialog.AppMessageDialog
import com.priberio.fakesms.view.fragment.AppMessageFrg

class AppMessagePresenter(event: OnActionAppMessage) : BasePresenter<OnActionAppMessage>(event) {
    lateinit var appMessageDialog: AppMessageDialog

    fun loadData(){
        val appMessages: MutableList<AppMessage> = ArrayList()
        // The Messages entry starts checked, so exactly one app is selected at first.
        appMessages.add(AppMessage(App.instance.getString(R.string.txt_messages), R.drawable.ic_message,true,AppMessageFrg.KEY_MESSAGE))
        appMessages.add(AppMessage(App.instance.getString(R.string.txt_messenger), R.drawable.ic_messenger, false,AppMessageFrg.KEY_MESSENGER))
        appMessages.add(AppMessage(App.instance.getString(R.string.txt_line), R.drawable.ic_line, false,AppMessageFrg.KEY_LINE))
        appMessages.add(AppMessage(App.instance.getString(R.string.txt_we_chat), R.drawable.ic_we_chat, false,AppMessageFrg.KEY_WE_CHAT))
        appMessages.add(AppMessage(App.instance.getString(R.string.txt_whatsapp), R.drawable.ic_whatsapp, false,AppMessageFrg.KEY_WHATSAPP))
        mCallBack.callBack(appMessages)
    }

    fun chooseApp(appMessage: AppMessage, appMessageList: List<AppMessage>){
        for (i in 0..appMessageList.size -1){
            // Entries are matched by display name, not key: every entry with that name ends up
            // checked and all others unchecked.
            if(appMessageList[i].mName.equals(appMessage.mName)){
                appMessageList[i].isChecked = true
            }else{
                appMessageList[i].isChecked = false
            }
        }
        mCallBack.callBack(null)
    }

    fun showAppMessage(ctx: Context, key: String){
        appMessageDialog = AppMessageDialog(ctx)
        appMessageDialog.setKey(key)
        appMessageDialog.show()
        admodUtils.loadInterstitialAds()
    }

}
