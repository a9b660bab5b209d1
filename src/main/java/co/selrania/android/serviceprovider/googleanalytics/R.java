package co.selrania.android.serviceprovider.googleanalytics;

public final class R {
	
	private R() {}

	public static final class styleable {
		public static final int[] LoadingImageView = {
				0x7f030089, 0x7f03012a, 0x7f03012b
		};
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int[] SignInButton = {
				0x7f03005e, 0x7f0300a1, 0x7f030193
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		
		private styleable() {}
	};

	public static final class integer {

		public static final int google_play_services_version = 0x7f09000a;
		
		private integer() {}
	}

	public static final class string {

		public static final int common_google_play_services_enable_button = 0x7f0f004c;

		public static final int common_google_play_services_enable_text = 0x7f0f004d;

		public static final int common_google_play_services_enable_title = 0x7f0f004e;

		public static final int common_google_play_services_install_button = 0x7f0f004f;

		public static final int common_google_play_services_install_title = 0x7f0f0051;

		public static final int common_google_play_services_notification_ticker = 0x7f0f0052;

		public static final int common_google_play_services_unknown_issue = 0x7f0f0053;

		public static final int common_google_play_services_unsupported_text = 0x7f0f0054;

		public static final int common_google_play_services_update_button = 0x7f0f0055;

		public static final int common_google_play_services_update_text = 0x7f0f0056;

		public static final int common_google_play_services_update_title = 0x7f0f0057;

		public static final int common_google_play_services_updating_text = 0x7f0f0058;

		public static final int common_google_play_services_wear_update_text = 0x7f0f0059;

		public static final int common_open_on_phone = 0x7f0f005a;

		public static final int common_signin_button_text = 0x7f0f005b;

		public static final int common_signin_button_text_long = 0x7f0f005c;

		private string() {}
	}

	public static final class color {

		public static final int common_google_signin_btn_text_dark = 0x7f050041;

		public static final int common_google_signin_btn_text_dark_default = 0x7f050042;

		public static final int common_google_signin_btn_text_dark_disabled = 0x7f050043;

		public static final int common_google_signin_btn_text_dark_focused = 0x7f050044;

		public static final int common_google_signin_btn_text_dark_pressed = 0x7f050045;

		public static final int common_google_signin_btn_text_light = 0x7f050046;

		public static final int common_google_signin_btn_text_light_default = 0x7f050047;

		public static final int common_google_signin_btn_text_light_disabled = 0x7f050048;

		public static final int common_google_signin_btn_text_light_focused = 0x7f050049;

		public static final int common_google_signin_btn_text_light_pressed = 0x7f05004a;

		private color() {}
	}
	
	public static final class attr {

		public static final int buttonSize = 0x7f03005e;

		public static final int circleCrop = 0x7f030089;

		public static final int colorScheme = 0x7f0300a1;

		public static final int imageAspectRatio = 0x7f03012a;

		public static final int imageAspectRatioAdjust = 0x7f03012b;

		public static final int scopeUris = 0x7f030193;

		private attr() {}
	};

	public static final class drawable {

		public static final int common_google_signin_btn_icon_dark = 0x7f070091;

		public static final int common_google_signin_btn_icon_dark_focused = 0x7f070092;

		public static final int common_google_signin_btn_icon_dark_normal = 0x7f070093;

		public static final int common_google_signin_btn_icon_light = 0x7f070096;

		public static final int common_google_signin_btn_icon_light_focused = 0x7f070097;

		public static final int common_google_signin_btn_icon_light_normal = 0x7f070098;

		public static final int common_google_signin_btn_text_dark = 0x7f07009a;

		public static final int common_google_signin_btn_text_dark_focused = 0x7f07009b;

		public static final int common_google_signin_btn_text_dark_normal = 0x7f07009c;

		public static final int common_google_signin_btn_text_light = 0x7f07009f;

		public static final int common_google_signin_btn_text_light_focused = 0x7f0700a0;

		public static final int common_google_signin_btn_text_light_normal = 0x7f0700a1;

		public static final int common_full_open_on_phone = 0x7f070090;

		private drawable() {}
	};

	public static final class id {

		public static final int icon_only = 0x7f0800c7;

		public static final int dark = 0x7f08006c;

		public static final int standard = 0x7f080153;

		public static final int wide = 0x7f08018e;

		public static final int adjust_width = 0x7f08002f;

		public static final int adjust_height = 0x7f08002e;

		public static final int auto = 0x7f080034;

		public static final int light = 0x7f0800e7;

		public static final int none = 0x7f08010e;

		private id() {}
	};

}
