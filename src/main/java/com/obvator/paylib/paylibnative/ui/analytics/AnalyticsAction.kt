/*
 * Closed set of analytics actions from the payment screens. Objects are value-free signals
 * compared by identity; data classes carry what one report needs and compare by value. Because the
 * class is sealed, an exhaustive when over it must gain a branch for every new subtype.
 */
package com.obvator.paylib.paylibnative.ui.analytics

import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays

/**
 * Everything the payment screens report to analytics through EventSink.
 */
internal sealed class AnalyticsAction {
    object CancelPressedAction : AnalyticsAction()
    object BackPressedAction : AnalyticsAction()
    object StartAction : AnalyticsAction()
    object ScreenOpenedAction : AnalyticsAction()
    object ScreenClosedAction : AnalyticsAction()
    object RetryAction : AnalyticsAction()
    object PayClickAction : AnalyticsAction()
    object CardAddedAction : AnalyticsAction()
    object OtpEnteredAction : AnalyticsAction()
    object BankChosenAction : AnalyticsAction()
    object ConfirmAction : AnalyticsAction()
    object SuccessAction : AnalyticsAction()
    object FailureAction : AnalyticsAction()
    object WidgetLoadAction : AnalyticsAction()
    object RefreshAction : AnalyticsAction()
    object CancelAction : AnalyticsAction()
    object ExpandAction : AnalyticsAction()
    object HideAction : AnalyticsAction()
    object CollapseAction : AnalyticsAction()
    object ResetAction : AnalyticsAction()
    object SubmitAction : AnalyticsAction()
    object PaymentSuccessAction : AnalyticsAction()
    object PaymentFailureAction : AnalyticsAction()
    object ShowAction : AnalyticsAction()
    object PaymentDoneAction : AnalyticsAction()
    object PaymentCancelledAction : AnalyticsAction()
    object PaymentRetryAction : AnalyticsAction()
    /**
     * paymentMethod is nullable like the results of PaymentMethodProvider and PaymentMethodMapper,
     * which give null when no method is known.
     */
    data class PaymentMethodSelectedAction(val paymentMethod: AnalyticsPaymentMethod?) : AnalyticsAction()
    data class PaymentMethodRemovedAction(val paymentMethod: AnalyticsPaymentMethod?) : AnalyticsAction()
    /**
     * Uses the widget's PaymentWay rather than AnalyticsPaymentMethod; only PaymentWay has WEBPAY,
     * and only AnalyticsPaymentMethod has NEW.
     */
    data class PaymentWaySelectedAction(val paymentWay: PaymentWays.PaymentWay) : AnalyticsAction()
    data class PaymentWayDeselectedAction(val paymentWay: PaymentWays.PaymentWay) : AnalyticsAction()
    data class CodeWithTraceIdAction(val code: String?, val traceId: String?) : AnalyticsAction()
    data class PackageListAction(val packages: List<String>) : AnalyticsAction()
    /**
     * Reports the chosen bank app by display name and package, together with the list of installed
     * apps.
     */
    data class SelectedBankAppAction(
        val selectedAppBankName: String,
        val selectedAppPackageName: String,
        val installedApps: List<String>
    ) : AnalyticsAction()
    data class ErrorAction(val code: String?, val description: String?) : AnalyticsAction()
    /**
     * Unlike ErrorAction, this names the system the code came from and has no description.
     */
    data class ErrorCodeAction(val system: String, val code: String?) : AnalyticsAction()
    data class PaymentMethodsAction(val paymentMethods: List<String>) : AnalyticsAction()
    data class SaveCardToggledAction(val isSaveCardSelected: Boolean) : AnalyticsAction()
}
