/*
 * Wraps each analytics action in a one-line EventSink extension, so callers can report UI and
 * payment steps without building AnalyticsAction objects themselves. Most helpers forward a
 * singleton action, or wrap their arguments unchanged. sendError is the exception: it flattens a
 * Throwable into an optional code and description. It then sends two events in sequence,
 * ErrorAction followed by ErrorCodeAction tagged with the "paylib" system. Every helper calls send
 * on the receiver, so how events are delivered is decided by the EventSink implementation.
 */
package com.obvator.paylib.paylibnative.ui.analytics

import com.obvator.paylib.paylibpayment.api.domain.entity.error.PayLibBackendFailure
import com.obvator.paylib.paylibpayment.api.domain.entity.error.PayLibServiceFailure
import com.obvator.paylib.paylibnative.ui.analytics.AnalyticsAction.*
import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays

internal fun EventSink.sendCancelAction() {
    // Sends CancelPressedAction, which is a separate action from the CancelAction sent by
    // sendCancel.
    this.send(event = AnalyticsAction.CancelPressedAction)
}

internal fun EventSink.sendBackAction() {
    this.send(event = AnalyticsAction.BackPressedAction)
}

internal fun EventSink.sendPaymentMethodSelected(paymentMethod: AnalyticsPaymentMethod?) {
    // A null method is wrapped as given rather than skipped, so the event is still sent when no
    // method is known.
    this.send(event = PaymentMethodSelectedAction(paymentMethod))
}

internal fun EventSink.sendPaymentMethodRemoved(paymentMethod: AnalyticsPaymentMethod?) {
    this.send(event = PaymentMethodRemovedAction(paymentMethod))
}

internal fun EventSink.sendPaymentWaySelected(paymentWay: PaymentWays.PaymentWay) {
    this.send(event = PaymentWaySelectedAction(paymentWay))
}

internal fun EventSink.sendPaymentWayDeselected(paymentWay: PaymentWays.PaymentWay) {
    this.send(event = PaymentWayDeselectedAction(paymentWay))
}

/**
 * Either value may be null; both are passed through without checks.
 */
internal fun EventSink.sendCodeWithTraceId(code: String?, traceId: String?) {
    this.send(event = CodeWithTraceIdAction(code, traceId))
}

internal fun EventSink.sendPackageList(packages: List<String>) {
    this.send(event = PackageListAction(packages))
}

/**
 * Reports the chosen bank app's name and package name along with the installed app list, all
 * forwarded as-is through named arguments.
 */
internal fun EventSink.sendSelectedBankApp(
    selectedAppBankName: String,
    selectedAppPackageName: String,
    installedApps: List<String>
) {
    this.send(
        event = SelectedBankAppAction(
            selectedAppBankName = selectedAppBankName,
            selectedAppPackageName = selectedAppPackageName,
            installedApps = installedApps
        )
    )
}

internal fun EventSink.sendError(error: Throwable?) {
    // Picks a (code, description) pair by failure type. The four HTTP failures keep httpCode.
    // NoInternetError and ParseError have no code. PayLibServiceFailure uses its own code. A null
    // error or any other Throwable yields (null, null). For a service failure with description
    // "timeout" and userMessage "retry", the description becomes "timeout; retry". With only one
    // non-null, no separator is added, and with neither it is an empty string.
    val errorCodeAndDescription = when (error) {
        is PayLibBackendFailure.AuthError ->
            error.httpCode to error.description

        is PayLibBackendFailure.ServerError ->
            error.httpCode to error.description

        is PayLibBackendFailure.ClientError ->
            error.httpCode to error.description

        is PayLibBackendFailure.UnspecifiedError ->
            error.httpCode to error.description

        is PayLibBackendFailure.NoInternetError ->
            null to error.description

        is PayLibBackendFailure.ParseError ->
            null to error.description

        is PayLibServiceFailure ->
            error.code to listOfNotNull(error.description, error.userMessage).joinToString("; ")

        else ->
            null to null
    }

    val errorCode = errorCodeAndDescription.first
    val errorDescription = errorCodeAndDescription.second

    // The code is turned into text only when present, so a missing code stays null instead of
    // becoming "null". Both events are sent even when error is null.
    this.send(ErrorAction(errorCode?.toString(), errorDescription))
    // Always sent after ErrorAction with the fixed system tag "paylib" and the same code, so each
    // call emits the pair in this order.
    this.send(
        ErrorCodeAction(
            system = "paylib",
            code = errorCode?.toString()
        )
    )
}

internal fun EventSink.sendPaymentMethods(paymentMethods: List<String>) {
    this.send(PaymentMethodsAction(paymentMethods))
}

internal fun EventSink.sendSaveCardToggled(isSaveCardSelected: Boolean) {
    this.send(SaveCardToggledAction(isSaveCardSelected))
}

internal fun EventSink.sendStart() {
    this.send(StartAction)
}

internal fun EventSink.sendScreenOpened() {
    this.send(ScreenOpenedAction)
}

internal fun EventSink.sendScreenClosed() {
    this.send(ScreenClosedAction)
}

internal fun EventSink.sendRetry() {
    this.send(RetryAction)
}

internal fun EventSink.sendPayClick() {
    this.send(PayClickAction)
}

internal fun EventSink.sendCardAdded() {
    this.send(CardAddedAction)
}

internal fun EventSink.sendOtpEntered() {
    this.send(OtpEnteredAction)
}

internal fun EventSink.sendBankChosen() {
    this.send(BankChosenAction)
}

internal fun EventSink.sendConfirm() {
    this.send(ConfirmAction)
}

internal fun EventSink.sendSuccess() {
    this.send(SuccessAction)
}

internal fun EventSink.sendFailure() {
    this.send(FailureAction)
}

internal fun EventSink.sendWidgetLoad() {
    this.send(WidgetLoadAction)
}

internal fun EventSink.sendRefresh() {
    this.send(RefreshAction)
}

/**
 * Sends CancelAction, not the CancelPressedAction used by sendCancelAction.
 */
internal fun EventSink.sendCancel() {
    this.send(CancelAction)
}

internal fun EventSink.sendExpand() {
    this.send(ExpandAction)
}

internal fun EventSink.sendHide() {
    this.send(HideAction)
}

internal fun EventSink.sendCollapse() {
    this.send(CollapseAction)
}

internal fun EventSink.sendReset() {
    this.send(ResetAction)
}

internal fun EventSink.sendSubmit() {
    this.send(SubmitAction)
}

/**
 * This is a different action from the SuccessAction sent by sendSuccess, and this file does not
 * link the two.
 */
internal fun EventSink.sendPaymentSuccess() {
    this.send(PaymentSuccessAction)
}

internal fun EventSink.sendPaymentFailure() {
    this.send(PaymentFailureAction)
}

internal fun EventSink.sendShow() {
    this.send(ShowAction)
}

internal fun EventSink.sendPaymentDone() {
    this.send(PaymentDoneAction)
}

internal fun EventSink.sendPaymentCancelled() {
    this.send(PaymentCancelledAction)
}

/**
 * Sends PaymentRetryAction, which is separate from the RetryAction sent by sendRetry.
 */
internal fun EventSink.sendPaymentRetry() {
    this.send(PaymentRetryAction)
}
