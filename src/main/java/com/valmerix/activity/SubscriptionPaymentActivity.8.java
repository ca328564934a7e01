package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.c_2;
import androidx.appcompat.app.d_2;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.adapter.CouponListAdapter;
import com.valmerix.adapter.NeedHelpOptionsAdapter;
import com.valmerix.callback.OnItemClickListener;
import com.valmerix.class6.R;
import com.valmerix.databinding.CouponDialogBinding;
import com.valmerix.datamodels.Coupon;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.LatoBoldEditText;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * String.format in this class runs with the default locale, and the lint warning for that is
 * suppressed class-wide. Every String.format here fills in only %s text, so the locale cannot
 * change the output.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends d_2 implements View.OnClickListener
{
	private ProgressWheel progressWheel;
	private LinearLayout monthlyCard,annualLayout,biYearlyCardAlt,monthlyLayout2,annualLayout2,biYearlyPlanBadge,couponLayout,couponDetailsLayout;
	private CardView allCoursesCard, viewMoreCard;
	private TextView annualPriceText2, yearlyPriceView, popularNowText, biYearlyPrice, biYearlyPriceAlt, couponDetailText, couponDetailText2;
	private TextView annualMessageText, couponAppliedText, couponAppliedText2, offerPrefix, offerSuffix,monthlyMessageText,annualShortText;
	private TextView biYearlyDurationText, biYearlyMessageText, headerText, applyReferralText, applyReferralText2, contactHintView, whatsAppText;
	private TextView unlimitedTitleView, unlockAllSubText, emailText, discountBadge, offerHintText;
	private LinearLayout bundlePlanOption, optionsLayout;
	FirebaseAnalytics analytics;
	String giftMessage;
	private WebView webView;
	UserSession userSession;
	private CourseAdapter catCoursesAdapter;
	private String inviteCode, categoryName, nextClassName;
	private ArrayList<Course> courseList;
	String monthlyEndDate;
	String apiKey;
	c_2 alertDialog;

	private Handler handler;
	private boolean refreshPending;
	private double actualAmount;
	// reasonOptions and reasonHints are parallel arrays read by the same index, so they must stay
	// the same length and order. The empty hint belongs to "Show me the payment options".
	final String[] reasonOptions = {"I want something else","I am not able to afford this","I will buy later","Show me the payment options","Other Reasons"};
	final String[] reasonHints = {"What else do you need?","What amount are you able to afford?","Prices might rise soon! Any idea by when will you buy?","","Please specify your reason so that we can help you serve better\u2026"};
	double baseAmount = 0, annualPrice = 0, payableAmount = 0;
	private double finalAmount = 0;
	private String couponDiscountText = "";

	int infinityProblemDialogShown;
	private int giftPlanType = -1; // 1 for monthly, 2 for annual and 4 for biennial plan

	private DecimalFormat priceFormat = new DecimalFormat("#.#");
	String selectedReason = "";
	private String feedbackText = "";
	// A coupon counts as active only while isCouponApplied is true and inviteCode is non-empty.
	// The plan branches below check both.
	private boolean isCouponApplied = false, coursesSeen, isLoadingFlag, backPressHandled, isApplyingCode, isPlanOptionC;

	private boolean darkModeFlag, emoneyApplied;
	private ArrayList<String> displayedQuestions;
	private FaqExpandableAdapter faqAdapter;
	private SubscriptionPaymentData paymentData;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// A retry takes the same path as a proceed tap, so it logs the same analytics events.
			case R.id.btnRetry:
			case R.id.cvProceedToPay:
				analytics.logEvent("Sub_bottom_join_for_floating_click", null);
				trackPageEvent(offerPrefix.getText().toString(), "Sub_bottom_join_for_floating_click");
				// applyEmoney(false) runs before finalAmount is checked and before
				// openPaymentOptions.
				applyEmoney(false);
				// This guard fires only when a plan has been picked but its stored amount is 0.
				// That is what the plan branches store when paymentData was null. With no plan
				// picked (giftPlanType -1), the payment options open directly.
				if (finalAmount == 0.0 && giftPlanType != -1) {
					Toast.makeText(this, "Please select an option first", Toast.LENGTH_LONG).show();
					break;
				}
				openPaymentOptions("", "", "");
				break;

			case R.id.btnOk:
				fetchSubscriptionDetails();
				break;

			case R.id.btnContinue:
				// RESULT_OK tells the caller this screen closed through the continue button.
				setResult(RESULT_OK);
				finish();
				// Called after finish() to suppress the closing animation.
				overridePendingTransition(0, 0);
				break;

			case R.id.tvAskToPay:
				analytics.logEvent("Sub_ask_to_pay", null);
				startDirectPayment();
				break;

			case R.id.tvApplyWallet:
			case R.id.llWallet:
			case R.id.llWallet3:
			case R.id.tvApplyWallet3:
				applyEmoney(true);
				break;

			case R.id.tvWhatsApp1:
			case R.id.tvWhatsApp3:
				// The referral code appears twice, in the message text and as the invite query
				// value. paymentData must be non-null here.
				String msg = "I just joined StudyHub Infinity! You should try it too. You can also use my code "+paymentData.getReferralCode()+" for a sweet discount as well. https://studyhub.example/Subscription?invite="+paymentData.getReferralCode();

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				// The intent is pinned to the WhatsApp package. If resolveActivity finds no
				// handler, a toast is shown instead of launching.
				intent.setPackage("com.whatsapp");

				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}else {
					Toast.makeText(this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.tvWhatsApp2:
			case R.id.tvWhatsApp:
				trackPageEvent(whatsAppText.getText().toString(), "Sub_contact_us_whatsapp");

				intent = new Intent(Intent.ACTION_VIEW);
				// A fixed number is used when paymentData is null or carries no WhatsApp number.
				intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + (paymentData != null && !TextUtils.isEmpty(paymentData.getWhatsAppNumber()) ? paymentData.getWhatsAppNumber() : "915550100100")));
				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}else {
					Toast.makeText(this, "Please install WhatsApp to use this", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvCall2:
			case R.id.tvCall:
				intent = new Intent(Intent.ACTION_DIAL);
				// The same fallback applies to the dial intent. If nothing can handle it, the tap
				// is silently ignored.
				intent.setData(Uri.parse("tel:" + (paymentData != null && !TextUtils.isEmpty(paymentData.getContactNumber()) ? paymentData.getContactNumber() : "5550100100")));
				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				break;
			case R.id.tvMail:
				trackPageEvent(emailText.getText().toString(), "Sub_contact_us_email");
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@studyhub.example"));
				if(intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
				break;

			case R.id.tvContactUs:

				View v1 = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us,null);
				final EditText etComment = (EditText) v1.findViewById(R.id.etComment);
				TextView btnOk = (TextView) v1.findViewById(R.id.tvSubmitProblem);
				final TextView tvHeader = (TextView) v1.findViewById(R.id.tvHeader);
				final TextView tvSubHeader = (TextView) v1.findViewById(R.id.tvSubHeader);
				final TextView tvCheckFaq = (TextView) v1.findViewById(R.id.tvCheckFaq);
				final ListView lvNeedHelpOptions = (ListView) v1.findViewById(R.id.lvOptions);
				tvHeader.setText("Need help?");
				tvSubHeader.setText("Please select a problem:");

				// Positions in the need_help array map to actions as follows. 0 opens
				// showProblemDialog(true), 1 opens showProblemDialog(false), 2 opens the FAQ, and
				// 3 switches the dialog into a free-text form. Any other position only logs.
				final String[] stringArray = getResources().getStringArray(R.array.need_help);
				final ArrayList<String> options = new ArrayList<>(Arrays.asList(stringArray));
				final ListAdapter adapterFOrNeedHelp = new NeedHelpOptionsAdapter(SubscriptionPaymentActivity.this, options, true);
				lvNeedHelpOptions.setAdapter(adapterFOrNeedHelp);
				lvNeedHelpOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 3:
								lvNeedHelpOptions.setVisibility(View.GONE);
								etComment.setVisibility(View.VISIBLE);
								tvCheckFaq.setVisibility(View.VISIBLE);
								btnOk.setVisibility(View.VISIBLE);
								tvSubHeader.setVisibility(View.GONE);
								tvHeader.setText("How can we help you?");
								break;

							case 2:
								// alertDialog holds whichever dialog was built most recently,
								// either this help dialog or the coupon dialog. These listeners
								// read the field when clicked, not when created.
								alertDialog.dismiss();
								showFaqDialog();
								break;
							case 1:
								alertDialog.dismiss();
								showProblemDialog(false);
								break;
							case 0:
								alertDialog.dismiss();
								showProblemDialog(true);
								break;
						}
						Bundle bundleAnalytics = new Bundle();
						// stringArray[position] assumes the adapter shows exactly the need_help
						// entries in the same order.
						bundleAnalytics.putString("Option", stringArray[position]);
						analytics.logEvent("Sub_contact_us_popup_click", bundleAnalytics);
					}
				});
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Input is trimmed, so a comment of only whitespace is rejected with a
						// toast and the dialog stays open.
						if (!TextUtils.isEmpty(etComment.getText().toString().trim())) {
							submitPaymentProblem(4, 0, etComment.getText().toString().trim(), false);
						} else {
							Toast.makeText(SubscriptionPaymentActivity.this, "Please explain your problem", Toast.LENGTH_LONG).show();
						}
					}
				});
				tvCheckFaq.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						showFaqDialog();
					}
				});
				c_2.a_2 helpDialogBuilder = new c_2.a_2(this);
				helpDialogBuilder.u(v1);
				helpDialogBuilder.d(true);
				alertDialog = helpDialogBuilder.a();

				alertDialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						// Back from the free-text form restores the option list and header texts
						// instead of closing. Back from the list dismisses the dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (etComment.getVisibility() == View.VISIBLE) {
								tvHeader.setText("Need help?");
								tvSubHeader.setText("Please select a problem:");
								tvSubHeader.setVisibility(View.VISIBLE);
								lvNeedHelpOptions.setVisibility(View.VISIBLE);
								etComment.setVisibility(View.GONE);
								btnOk.setVisibility(View.GONE);
								tvCheckFaq.setVisibility(View.GONE);
							} else {
								alertDialog.dismiss();
							}
						}
						// Returning true consumes every key event, so the dialog's own back
						// handling never runs.
						return true;
					}
				});
				try {
					// The dialog is shown only while the activity is alive, because showing it on
					// a finishing or destroyed activity can throw. The catch covers any remaining
					// case.
					if (!isFinishing() && !isDestroyed()) {
						analytics.logEvent("Sub_contact_us_popup_view", null);
						alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.tvClaim:
				CommonParams claimParams = new CommonParams.Builder()
						.add("token", userSession.getToken())
						.add("apiKey", "YOUR_API_KEY")
						.build();
				RestClient.getNewApiInterface().claimForReferral(claimParams.getMap())
						.g0(new ResponseResolver<StatusMessage>(this, true, true, "ClaimForReferral", claimParams.toString()) {
							@Override
							public void success(StatusMessage statusMessage) {
								// Only status 200 counts as success, and any other status shows
								// the generic error. failure does nothing here.
								if (statusMessage.getStatus() == 200) {
									Toast.makeText(SubscriptionPaymentActivity.this,"We have received your request and will contact you soon", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void failure(APIError error) {
							}
						});
				break;
			case R.id.tvRefer:
				CommonParams parameters = new CommonParams.Builder()
						.add("token", userSession.getToken())
						.add("apiKey", "YOUR_API_KEY")
						.build();
				RestClient.getNewApiInterface().getUserSpecificCouponCode(parameters.getMap())
						.g0(new ResponseResolver<StatusMessage>(this, true, true, "GetUserSpecificCouponInstallLink", parameters.toString()) {
							@Override
							public void success(StatusMessage statusMessage) {
								// The returned message is used as the Play Store referrer value.
								// An empty message shows the generic error instead of the share
								// sheet.
								if (!TextUtils.isEmpty(statusMessage.getMessage())) {
									feedbackText = "Hey, I am using the StudyHub app for learning videos, tests & discussions. I am sure you would love it too! It will be fun together, just try it out:" + " https://play.google.com/store/apps/details?id=com.example.studyhub" + "&referrer=" + statusMessage.getMessage();
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_TEXT, feedbackText);
									startActivity(Intent.createChooser(intent, "Share using"));
								} else {
									Toast.makeText(SubscriptionPaymentActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void failure(APIError error) {
							}
						});
				break;
			case R.id.tvGiftToSomeone:
				analytics.logEvent("Sub_gift_infinity", null);
				showGiftDetailsDialog();
				break;
			case R.id.tvShare3:
			case R.id.tvShare1:
				String referralCode = paymentData.getReferralCode();
				String shareMessage = "I just joined StudyHub Infinity! You should try it too. You can also use my code "+referralCode+" for a sweet discount as well. https://studyhub.example/Subscription?invite=" + referralCode;

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(shareIntent, "Share using"));
				break;
			case R.id.tvApplyReferral2:
			case R.id.tvApplyReferral:
			case R.id.tvCouponApplied:
			case R.id.tvCouponApplied2:
				// coupons apply only to the annual and biennial plans
				if (monthlyCard.isSelected() || monthlyLayout2.isSelected()) {
					final Dialog dialog = new Dialog(this);
					CouponDialogBinding dialogBinding = CouponDialogBinding.inflate(getLayoutInflater());
					dialog.setCancelable(true);
					dialog.setContentView(dialogBinding.getRoot());
					dialogBinding.ivRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.show();
				} else {
					if (v.getId() == R.id.tvApplyReferral) {
						analytics.logEvent("Sub_input_have_a_referral_code", null);
					} else {
						analytics.logEvent("Sub_input_have_a_referral_code_end", null);
					}
					trackPageEvent(applyReferralText.getText().toString(), "Sub_input_have_a_referral_code");
					final View view = View.inflate(SubscriptionPaymentActivity.this, R.layout.dialog_apply_coupon, null);
					final LatoBoldEditText etCoupon = (LatoBoldEditText) view.findViewById(R.id.etCoupon);
					final TextView orText = (TextView) view.findViewById(R.id.tvOR);
					final RecyclerView rvCoupons = (RecyclerView) view.findViewById(R.id.rvCoupons);
					rvCoupons.setLayoutManager(new LinearLayoutManager(this));
					CommonParams params = new CommonParams.Builder().add("token", userSession.getToken())
							.add("apiKey", "YOUR_API_KEY")
							.add("currentCurrencyType", paymentData.getShowCurrencyType())
							.build();
					RestClient.getNewApiInterface().getAvailableCoupons(params.getMap()).g0(new ResponseResolver<ArrayList<Coupon>>(SubscriptionPaymentActivity.this, "getAvailableCouponsDetails", params.toString()) {
						@Override
						public void failure(APIError error) {
							orText.setVisibility(View.GONE);
							rvCoupons.setVisibility(View.GONE);
						}

						@Override
						public void success(final ArrayList<Coupon> coupons) {
							// The "or" divider and the coupon list are shown only when at least
							// one coupon is returned. On failure or an empty list, only manual
							// entry remains.
							if (coupons.size() != 0) {
								orText.setVisibility(View.VISIBLE);
								rvCoupons.setVisibility(View.VISIBLE);
								rvCoupons.setAdapter(new CouponListAdapter(SubscriptionPaymentActivity.this, coupons, new OnItemClickListener() {
									@Override
									public void onItemClick(View view, int position) {
										// Bounds check against the list captured in this response.
										if (position > -1 && position < coupons.size()) {
											String couponCode = coupons.get(position).getCouponCode();
											String discount = String.valueOf(coupons.get(position).getFixedDiscountAmount());
											// A picked coupon passes its fixed discount amount. A
											// typed code passes "" as the discount.
											applyReferralCode(couponCode, discount);
											alertDialog.dismiss();
										}
									}
								}));
							} else {
								orText.setVisibility(View.GONE);
								rvCoupons.setVisibility(View.GONE);
							}
						}
					});

					TextView tvApply = (TextView) view.findViewById(R.id.tvApplyCoupon);
					tvApply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String couponCode = etCoupon.getText().toString().trim();
							// Blank input is ignored and the dialog stays open.
							if (!TextUtils.isEmpty(couponCode))
							{
								alertDialog.dismiss();
								applyReferralCode(couponCode, "");
								analytics.logEvent("Sub_input_have_a_referral_code_apply", null);
							}
						}
					});
					c_2.a_2 couponDialogBuilder = new c_2.a_2(this);
					couponDialogBuilder.u(view);
					couponDialogBuilder.d(true);
					alertDialog = couponDialogBuilder.a();
					try {
						if (!isFinishing() && !isDestroyed())
							alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case R.id.llAnnual2:
			case R.id.llAnnual:
				// popularNowText and discountBadge are visible only while the biennial plan is
				// selected.
				popularNowText.setVisibility(View.INVISIBLE);
				discountBadge.setVisibility(View.INVISIBLE);
				if (v.getId() == R.id.llAnnual) {
					analytics.logEvent("Sub_plan_yearly", null);
				} else {
					analytics.logEvent("Sub_plan_yearly_end", null);
				}

				analytics.logEvent("Sub_plan_yearly", null);
				trackPageEvent(annualMessageText.getText().toString(), "Sub_plan_yearly");
				// Each plan exists in two sets of views, one at the top and one at the bottom of
				// the page. Both sets are updated together, so exactly one plan is selected in
				// each.
				biYearlyCardAlt.setSelected(false);
				monthlyCard.setSelected(false);
				annualLayout.setSelected(true);
				biYearlyPlanBadge.setSelected(false);
				monthlyLayout2.setSelected(false);
				annualLayout2.setSelected(true);

				// finalAmount is the amount used for payment and actualAmount is the displayed
				// amount. Both become 0 when paymentData is null.
				finalAmount = paymentData != null ? paymentData.getOneYearAmount() : 0.0;
				actualAmount = paymentData != null ? paymentData.getOneYearShowingAmount() : 0.0;

				String durationTitle = annualShortText.getText().toString();
				String diffMessage;
				// A duration text of "For 12 Months" becomes "For 12 Months plan". Text equal to
				// "yearly", ignoring case, is replaced by the one_year string.
				String title = "For " + (durationTitle.equalsIgnoreCase("yearly")?getString(R.string.one_year):durationTitle.replace("For ","")) + " plan";

				// priceFormat keeps at most one decimal digit, so 999.0 shows as "999" and 999.5
				// as "999.5".
				diffMessage = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);
				offerPrefix.setText(diffMessage);
				offerSuffix.setText(title);
				giftPlanType = 2;
				// Coupons apply to this plan, so an active coupon's banner and discount text are
				// shown again when this plan is reselected.
				if(!TextUtils.isEmpty(inviteCode) && isCouponApplied) {
					couponLayout.setVisibility(View.VISIBLE);
					couponDetailsLayout.setVisibility(View.VISIBLE);
					applyReferralText.setVisibility(View.GONE);
					applyReferralText2.setVisibility(View.GONE);
					couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponAppliedText2.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponDetailText.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
					couponAppliedText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
				}
				unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", categoryName));
				unlockAllSubText.setText(String.format("Unlock all that you need for %s", categoryName));
				Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney());
				Double.parseDouble(paymentData.getTotalEmoney());
				paymentData.getOneYearAmount();
				Logger.log("OneYearAmount", "" + paymentData.getOneYearAmount());
				Logger.log("Emoney", "" + paymentData.getTotalEmoney());
				Logger.log("FinalAmount", "" + paymentData.getFinalYearlyPriceAfterUseEmoney());
				break;

			case R.id.llBiennial:
			case R.id.llBiennial2:
				popularNowText.setVisibility(View.VISIBLE);
				discountBadge.setVisibility(View.VISIBLE);
				if (v.getId() == R.id.llBiennial) {
					analytics.logEvent("Sub_plan_biyearly", null);
				} else {
					analytics.logEvent("Sub_plan_biyearly_end", null);
				}

				trackPageEvent(biYearlyMessageText.getText().toString(), "Sub_plan_biyearly");
				monthlyCard.setSelected(false);
				annualLayout.setSelected(false);
				biYearlyCardAlt.setSelected(true);
				monthlyLayout2.setSelected(false);
				annualLayout2.setSelected(false);
				biYearlyPlanBadge.setSelected(true);

				finalAmount = paymentData != null ? paymentData.getBiYearlySubscriptionAmount() : 0.0;
				actualAmount = paymentData != null ? paymentData.getBiYearlySubscriptionShowingAmount() : 0.0;

				String planDuration = biYearlyDurationText.getText().toString().replace("For ", "");
				String diffMessage2 = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);
				String title2 = "For " + planDuration + " plan";
				offerPrefix.setText(diffMessage2);
				offerSuffix.setText(title2);
				giftPlanType = 4;
				if(!TextUtils.isEmpty(inviteCode) && isCouponApplied) {
					couponLayout.setVisibility(View.VISIBLE);
					couponDetailsLayout.setVisibility(View.VISIBLE);
					applyReferralText.setVisibility(View.GONE);
					applyReferralText2.setVisibility(View.GONE);
					couponAppliedText.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponAppliedText2.setText(AppUtils.fromHtml("</b></font>" + inviteCode.toUpperCase() + " (Coupon Applied) <font color='#000000'><b>"));
					couponDetailText.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponDetailText2.setText(paymentData.getShowCurrencySymbol() + couponDiscountText + " off");
					couponAppliedText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
					couponAppliedText2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_blue_tick_15dp, 0, 0, 0);
				}
				// The two-class wording is used only when both names are non-empty and
				// categoryName contains "Class" but is not "Class 12". For example, "Class 9" with
				// next class "Class 10" reads "for Class 9 and Class 10". The "Class" match is
				// case-sensitive.
				if (TextUtils.isEmpty(nextClassName) || TextUtils.isEmpty(categoryName) || !(categoryName.contains("Class") && !categoryName.equalsIgnoreCase("Class 12"))) {
					unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", categoryName));
					unlockAllSubText.setText(String.format("Unlock all that you need for %s", categoryName));
				} else {
					unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s and %s", categoryName, nextClassName));
					unlockAllSubText.setText(String.format("Unlock all that you need for %s and %s", categoryName, nextClassName));
				}
				break;

			case R.id.llMonthly2:
			case R.id.llMonthly:
				popularNowText.setVisibility(View.INVISIBLE);
				discountBadge.setVisibility(View.INVISIBLE);
				if (v.getId() == R.id.llMonthly) {
					analytics.logEvent("Sub_plan_monthly", null);
				} else {
					analytics.logEvent("Sub_plan_monthly_end", null);
				}

				trackPageEvent(monthlyMessageText.getText().toString(), "Sub_plan_monthly");
				biYearlyCardAlt.setSelected(false);
				annualLayout.setSelected(false);
				monthlyCard.setSelected(true);
				biYearlyPlanBadge.setSelected(false);
				annualLayout2.setSelected(false);
				monthlyLayout2.setSelected(true);
				finalAmount = paymentData != null ? paymentData.getOneMonthAmount() : 0.0;
				actualAmount = paymentData != null ? paymentData.getOneMonthShowingAmount() : 0.0;
				String title3 = null;
				String diffMessage3 = paymentData.getShowCurrencySymbol() + priceFormat.format(finalAmount);

				if (paymentData!=null && !TextUtils.isEmpty(paymentData.getMonthlySTypeMessage())) {
					final String monthlySType = paymentData.getMonthlySTypeMessage();

					// A message containing "Till" or "till" is used as is, plus " plan". "monthly"
					// in any case, or no message at all, gives "For 1 Month plan". Any other
					// message leaves title3 null, which clears the suffix text.
					if(monthlySType.contains("Till") || monthlySType.contains("till")) {
						title3 = monthlySType + " plan";
					} else if (monthlySType.equalsIgnoreCase("monthly")) {
						title3 = "For 1 Month plan";
					}
				} else {
					title3 = "For 1 Month plan";
				}
				offerPrefix.setText(diffMessage3);
				offerSuffix.setText(title3);
				giftPlanType = 1;
				// An active coupon is hidden here and replaced by the monthly warning, but
				// isCouponApplied and inviteCode are kept. Switching back to annual or biennial
				// shows the coupon again.
				if(!TextUtils.isEmpty(inviteCode) && isCouponApplied) {
					applyReferralText.setVisibility(View.VISIBLE);
					applyReferralText2.setVisibility(View.VISIBLE);
					couponLayout.setVisibility(View.GONE);
					couponDetailsLayout.setVisibility(View.GONE);
					applyReferralText.setText(R.string.referral_code_monthly_warning);
					applyReferralText2.setText(R.string.referral_code_monthly_warning);
					applyReferralText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
					applyReferralText2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				}
				unlimitedTitleView.setText(String.format("Unlimited Tests, Videos and\nNotes for %s", categoryName));
				unlockAllSubText.setText(String.format("Unlock all that you need for %s", categoryName));
				break;
			case R.id.cvViewAll:
				// Expands the course list to every course in courseList.
				catCoursesAdapter.setItemCount(courseList.size());
				catCoursesAdapter.i();
				allCoursesCard.setVisibility(View.GONE);
				analytics.logEvent("Sub_view_more_btn", null);
				trackPageEvent(getString(R.string.view_more), "Sub_view_more_btn");
				break;
			case R.id.cvViewmore1:
				viewMoreCard.setVisibility(View.GONE);
				darkModeFlag = false;
				// Expands the FAQ list to every entry in displayedQuestions.
				faqAdapter.setCount(displayedQuestions.size());
				faqAdapter.notifyDataSetChanged();
				break;
			case R.id.tvRemoveCoupon2:
			case R.id.tvRemoveCoupon:
				analytics.logEvent("Sub_coupon_remove", null);
				// Clearing inviteCode and isCouponApplied together ends the coupon state that the
				// plan branches check.
				isCouponApplied = false;
				inviteCode = "";
				selectedReason = "";
				applyReferralText.setVisibility(View.VISIBLE);
				applyReferralText2.setVisibility(View.VISIBLE);
				couponLayout.setVisibility(View.GONE);
				couponDetailsLayout.setVisibility(View.GONE);
				if (paymentData != null) {
					// Prices revert to the after-e-money values from paymentData.
					String annualPlanMessage = String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalYearlyPriceAfterUseEmoney());
					String biennialMessage = String.format("%s%s", paymentData.getShowCurrencySymbol(), paymentData.getFinalBiYearlyPriceAfterUseEmoney());
					yearlyPriceView.setText(annualPlanMessage);
					annualPriceText2.setText(annualPlanMessage);
					biYearlyPrice.setText(biennialMessage);
					biYearlyPriceAlt.setText(biennialMessage);
					// The stored yearly and biennial amounts are overwritten, so the next plan tap
					// loads a coupon-free price into finalAmount. Double.parseDouble throws if
					// either string is not numeric.
					paymentData.setOneYearAmount(Double.parseDouble(paymentData.getFinalYearlyPriceAfterUseEmoney()));
					paymentData.setBiYearlySubscriptionAmount(Double.parseDouble(paymentData.getFinalBiYearlyPriceAfterUseEmoney()));
					if(giftPlanType==1){
						String priceMessage = paymentData.getShowCurrencySymbol()+paymentData.getFinalMonthlyPriceAfterUseEmoney();
						offerPrefix.setText(priceMessage);
						offerSuffix.setText("For 1 year plan");
					}

					// Only the plan currently selected gets new offer text. When no plan is picked
					// (-1), the offer text is left unchanged.
					if(giftPlanType==2){
						String priceMessage = paymentData.getShowCurrencySymbol()+paymentData.getFinalYearlyPriceAfterUseEmoney();
						offerPrefix.setText(priceMessage);
						offerSuffix.setText("For 1 year plan");
					}

					if(giftPlanType==4){
						String priceMessage = paymentData.getShowCurrencySymbol()+paymentData.getFinalBiYearlyPriceAfterUseEmoney();
						offerPrefix.setText(priceMessage);
						offerSuffix.setText("For 2 year plan");
					}
				}
				break;

		}
	}
}
