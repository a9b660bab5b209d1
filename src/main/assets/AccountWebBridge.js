/* Joins the identity pages (window.jsBridge.facade) to the app's bridge object (AccountWebBridge):
   the page's screen changes and its log-out are passed to the app, then the app's action
   ([READY_ACTION], filled in by IdentityFragment) runs. Block comments and semicolons only:
   GigyaAccountFragment joins the lines into one. */
(function (facade, bridge) {
    facade.onScreenChange = function (from, to) {
        bridge.screenChange(from || null, to || null);
    };
    facade.onLogoutSuccess = function () {
        bridge.logoutSuccess();
    };
    [READY_ACTION]
})(window.jsBridge.facade, window.AccountWebBridge);
