/*
 * Sends a bind request that carries a QR login id and a type, shows a loading dialog while it is
 * in flight, and asks the attached Refreshable view to refresh once a response value arrives. The
 * response contents are never inspected: any delivered value, even null, leads to a refresh, as
 * long as a view is still attached.
 */
package org.ixnozo.blackboard.android.features.user.actions

import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.http.packet.user.BindQrcodePacket
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.features.user.presenter.Refreshable
import org.ixnozo.blackboard.android.mvp.BasePresenter

class BindQrcodePresenter(view: Refreshable) : BasePresenter<Refreshable>(view) {

    fun bindQrcode(type: String, qrCodeLoginId: String) {
        val request = BindQrcodePacket.BindQrcodeRequest()
        request.id = qrCodeLoginId
        request.type = type
        BindQrcodePacket(request).send()
                .addObserver(LoadingDialogCallback())
                .subscribe(object : ValueListener.ValueListenerBase<BindQrcodePacket.BindQrcodePacketResponse>() {
                    override fun onValue(value: BindQrcodePacket.BindQrcodePacketResponse?) {
                        handleBind(value as BindQrcodePacket.BindQrcodePacketResponse?)
                    }

                    fun handleBind(response: BindQrcodePacket.BindQrcodePacketResponse?) {
                        // A response that arrives after the view is gone is dropped here, so
                        // refresh is called only on a view that is still attached.
                        if (!view.isPresent) {
                            return
                        }
                        view.get().refresh()
                    }
                })
    }
}
