/*
 * Carries one purchase result string and, when run, hands it to the game script's
 * GoogleGoods.buyCallBack through the Cocos JavaScript bridge.
 */
package com.cocos.game.googlePay;

import com.cocos.game.EmitSting;
import com.cocos.lib.CocosJavascriptJavaBridge;

class BuyCallBackRunnable implements Runnable {
    final String purchaseInfo;

    BuyCallBackRunnable(String purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public void run() {
        CocosJavascriptJavaBridge.evalString(EmitSting.ToString("GoogleGoods.buyCallBack", purchaseInfo));
    }
}
