/*
 * Start-up screen that restores login state from the local database, plays two animations and,
 * when online, asks the server for a splash payload after a 1.5 second wait. The payload's
 * settings, version checks, profile and lists are copied into fields on G. Control then moves to
 * MainActivity, or to ErrorActivity when offline, on a version mismatch, on a false status, on
 * unparseable JSON or on a network error. getSplash is static and reads G.customerUserID, which
 * activitySet sets first. Its callbacks navigate from G.currentActivity, which onResume sets,
 * rather than from this instance.
 */
package ir.zenrerix.android.store.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.database.Database;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.SetStatusColor;
import ir.zenrerix.android.store.demo.struct.ArticleStruct;
import ir.zenrerix.android.store.demo.struct.CategoryStruct;
import ir.zenrerix.android.store.demo.struct.SliderStruct;
import ir.zenrerix.android.store.demo.struct.SplashProductStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Static so that the static getSplash can assign it; each call replaces it with a new request.
	 */
	public static webService wb;
	private LinearLayout layout;
	private Animation anim;
	/**
	 * getUrl is static because the static getSplash reads it.
	 */
	private static String profile_id = "", getUrl = "", app_key = "";
	/**
	 * Shared by every navigation path and reassigned just before each startActivity.
	 */
	private static Intent start;
	/**
	 * If the database read throws, this stays empty, and since that is not "0" the user is then
	 * treated as logged in.
	 */
	private String register_status = "";
	private ImageView imgLogo;
	private LinearLayout liniLogo;

	/**
	 * Created when the class loads, from G.context; activitySet and the logout branches of
	 * getSplash both use it.
	 */
	private static Database db = new Database(G.context);

	@Override
	protected void onResume() {
		// The response handlers in getSplash start and finish G.currentActivity, so this screen
		// must be the one stored here.
		G.currentActivity = this;
		SetStatusColor.setColor("#FF384284");
		G.errorTitle = "";
		G.errorDesc = "";
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		xmlInit();
		activitySet();
	}

	private void xmlInit() {
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		layout = (LinearLayout) findViewById(R.id.layout);
		liniLogo = (LinearLayout) findViewById(R.id.liniLogo);
	}

	private void activitySet() {
		G.splashLoaded = true;
		try {
			db.open();

			// If any read throws SQLiteException, the later reads are skipped, and the finally
			// block applies whatever values were read.
			register_status = db.get_registered_status();
			profile_id = db.get_profile_id();
			app_key = db.get_app_key();

			db.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			// Only the exact string "0" means logged out; any other value, including the empty
			// default, sets logged in.
			if (register_status.equals("0")) {
				G.loged_in = false;
			} else {
				G.loged_in = true;
			}

			// An app key of "0" leaves G.appKey unchanged.
			if (!app_key.equals("0"))
				G.appKey = app_key;

			G.customerUserID = profile_id;
		}

		StartAnimations();

		// When offline, ErrorActivity opens at once and getSplash never runs.
		if (G.internetStatus()) {
			// getSplash is called from finally, so an interrupt only cuts the 1.5 second wait
			// short; the wait lets the animations play.
			Thread timer = new Thread() {
				public void run() {
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						getSplash();
					}
				}
			};
			timer.start();
		} else {
			start = new Intent(SplashActivity.this, ErrorActivity.class);
			startActivity(start);
			finish();
		}

		// This runs on both the online and offline paths; for example, a 1080-pixel-wide screen at
		// density 3.0 stores 1080 and 3.0.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		G.gridImageWidth = metrics.widthPixels;
		G.displayDensity = metrics.density;

	}

	private void StartAnimations() {
		// anim starts as the alpha animation from xmlInit and is then replaced by the translate
		// animation, so the layout fades while the logo moves.
		anim.reset();
		layout.clearAnimation();
		layout.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		liniLogo.clearAnimation();
		liniLogo.startAnimation(anim);
	}

	/**
	 * A user id of "0" requests plain "splash"; id "42" requests "splash/42".
	 */
	public static void getSplash() {
		G.runStatus = true;
		// The path is relative and goes to Get as its last argument.
		if (G.customerUserID.equals("0"))
			getUrl = "splash";
		else
			getUrl = "splash" + "/" + G.customerUserID;

		// The inline subclass's doInBackground only calls Get with the success and error listeners
		// and the path, and returns null; execute below starts it.
		wb = new webService() {
			@Override
			protected String doInBackground(String... strings) {
				Get(new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!G.published)
							Log.d("response", response);

						try {
							JSONObject object = new JSONObject(response);

							// Any status other than "true" takes the error branch; a missing key
							// throws JSONException, which the outer catch turns into a server
							// error.
							String status = object.getString("status");

							if (status.equals("true")) {
								String version = object.getString("app_version");
								String store_version = object.getString("store_version");

								// getString throws on a missing key, which skips to the outer
								// catch and ErrorActivity while fields already copied stay set.
								G.app_owner_name = object
										.getString("app_owner_name");
								G.app_owner_card = object
										.getString("app_owner_card");
								G.zenrerix_text = object
										.getString("zenrerix_text");
								G.artin_menu = object
										.getString("zenrerix_menu");
								G.about_text = object.getString("app_about");
								G.app_name = object.getString("app_name");
								G.appUpdateUrl = object.getString("app_url");
								G.zarinPalID = object.getString("pay_id");
								G.comment_status = object.getString("comment_status");
								G.comment_publish_status = object.getString("comment_publish_status");
								G.product_price_status = object.getString("product_price_status");

								// The bundled app_version string is compared with the server's;
								// for example, a local "1.2" against a server "1.3" sets the
								// update flag and opens ErrorActivity. store_version is checked
								// only when the app versions match, and both branches store
								// app_version in appUpdateVersion.
								if (!G.currentActivity.getResources()
										.getString(R.string.app_version)
										.equals(version)) {
									// going to update - version conflict
									G.appUpdate = true;
									G.appUpdateVersion = version;
									start = new Intent(G.currentActivity,
											ErrorActivity.class);
									G.currentActivity.startActivity(start);
									G.currentActivity.finish();
								} else if(!G.currentActivity.getResources()
										.getString(R.string.store_version)
										.equals(store_version)){
									// going to update - version conflict
									G.appUpdate = true;
									G.appUpdateVersion = version;
									start = new Intent(G.currentActivity,
											ErrorActivity.class);
									G.currentActivity.startActivity(start);
									G.currentActivity.finish();
								}else {

									try {
										// profile is the string "null" when there is no account
										// and "blocked" when blocked; anything else is parsed as
										// an object.
										if (!object.getString("profile").equals("null")) {
											if (!object.getString("profile").equals("blocked")) {
												// profile not blocked
												JSONObject profile = object
														.getJSONObject("profile");

												G.profile.id = profile.getInt("id");
												G.profile.username = profile
														.getString("username");
												G.profile.name = profile
														.getString("name");
												G.profile.email = profile
														.getString("email");
												G.profile.mobile = profile
														.getString("mobile");
												G.profile.address = profile
														.getString("address");
												G.profile.postal_code = profile
														.getString("postal_code");

												G.profile.state_id = profile
														.getInt("state_id");
												G.profile.city_id = profile
														.getInt("city_id");

												// The local app key is copied into the profile
												// unless it is "0".
												if (!G.appKey.equals("0"))
													G.profile.app_key = G.appKey;

												// The server's id becomes the user id used later,
												// for example 42 gives "42".
												G.customerUserID = String
														.valueOf(G.profile.id);
											} else {
												// profile blocked - attention!!!
												if (G.loged_in) {
													try {
														db.open();
														db.logout();
														db.close();
													} catch (SQLiteException e) {
														e.printStackTrace();
													} finally {
														G.loged_in = false;
														G.customerUserID = "0";
														G.profile.id = 0;
														G.profile.name = "";
														G.profile.email = "";
														G.profile.mobile = "";
														G.profile.postal_code = "";
														G.profile.address = "";
														G.profile.username = "";

														G.msg("حساب شما موقتا مسدود شده است لطفا با ما تماس بگیرید");
													}
												}
											}
										} else {
											// A missing profile logs out the local database every
											// time, whether or not the user was logged in.
											try {
												db.open();
												db.logout();
												db.close();
											} catch (SQLiteException e) {
												e.printStackTrace();
											} finally {
												G.loged_in = false;
												G.customerUserID = "0";
												G.profile.id = 0;
												G.profile.name = "";
												G.profile.email = "";
												G.profile.mobile = "";
												G.profile.postal_code = "";
												G.profile.address = "";
												G.profile.username = "";
											}
										}

										/**
										 * Slider
										 */
										G.netSlider.clear();

										// getString on an array value returns its JSON text, which
										// new JSONArray parses again.
										JSONArray slider = new JSONArray(object.getString("slider"));

										for (int i = 0; i < slider.length(); i++) {
											JSONObject sliderObject = slider.getJSONObject(i);
											SliderStruct newSlider = new SliderStruct();

											newSlider.id = sliderObject.getInt("id");
											newSlider.image = sliderObject.getString("image");
											newSlider.url = sliderObject.getString("url");
											newSlider.product_id = sliderObject.getString("product_id");

											G.netSlider.add(newSlider);
										}

										/**
										 * Category
										 */
										G.netCategory.clear();

										JSONArray category = new JSONArray(object.getString("category"));

										for (int i = 0; i < category.length(); i++) {
											JSONObject categoryObject = category.getJSONObject(i);
											CategoryStruct newCategory = new CategoryStruct();

											newCategory.id = categoryObject.getInt("id");
											newCategory.title = categoryObject.getString("title");
											newCategory.description = categoryObject
													.getString("description");
											newCategory.parent_id = categoryObject
													.getString("parent_id");
											newCategory.image = categoryObject.getString("image");

											G.netCategory.add(newCategory);
										}

										/**
										 * Offered Product
										 */
										G.netSplashOfferProduct.clear();

										// The offered, new and best-selling lists read the same
										// nine keys into SplashProductStruct.
										JSONArray offeredProduct = new JSONArray(object.getString("offeredProduct"));

										for (int i = 0; i < offeredProduct.length(); i++) {
											JSONObject offeredProductObject = offeredProduct.getJSONObject(i);
											SplashProductStruct offeredProductItem = new SplashProductStruct();

											offeredProductItem.id = offeredProductObject.getInt("id");
											offeredProductItem.title = offeredProductObject.getString("title");
											offeredProductItem.category_id = offeredProductObject.getString("category_id");
											offeredProductItem.category_title = offeredProductObject.getString("category_title");
											offeredProductItem.image = offeredProductObject.getString("image");
											offeredProductItem.price = offeredProductObject.getString("price");
											offeredProductItem.discount = offeredProductObject.getString("discount");
											offeredProductItem.quantity = offeredProductObject.getString("quantity");
											offeredProductItem.visits = offeredProductObject.getString("visits");

											G.netSplashOfferProduct.add(offeredProductItem);
										}

										/**
										 * New Product
										 */
										G.netSplashProduct.clear();

										JSONArray newProduct = new JSONArray(object.getString("newProduct"));

										for (int i = 0; i < newProduct.length(); i++) {
											JSONObject newProductObject = newProduct.getJSONObject(i);
											SplashProductStruct newProductItem = new SplashProductStruct();

											newProductItem.id = newProductObject.getInt("id");
											newProductItem.title = newProductObject.getString("title");
											newProductItem.category_id = newProductObject.getString("category_id");
											newProductItem.category_title = newProductObject.getString("category_title");
											newProductItem.image = newProductObject.getString("image");
											newProductItem.price = newProductObject.getString("price");
											newProductItem.discount = newProductObject.getString("discount");
											newProductItem.quantity = newProductObject.getString("quantity");
											newProductItem.visits = newProductObject.getString("visits");

											G.netSplashProduct.add(newProductItem);
										}

										/**
										 * Best Selling Product
										 */
										G.netSplashBestSellingProducts.clear();

										JSONArray bestSellingProduct = new JSONArray(object.getString("bestSellingProduct"));

										for (int i = 0; i < bestSellingProduct.length(); i++) {
											JSONObject bestSellingProductObject = bestSellingProduct.getJSONObject(i);
											SplashProductStruct bestSellingProductItem = new SplashProductStruct();

											bestSellingProductItem.id = bestSellingProductObject.getInt("id");
											bestSellingProductItem.title = bestSellingProductObject.getString("title");
											bestSellingProductItem.category_id = bestSellingProductObject.getString("category_id");
											bestSellingProductItem.category_title = bestSellingProductObject.getString("category_title");
											bestSellingProductItem.image = bestSellingProductObject.getString("image");
											bestSellingProductItem.price = bestSellingProductObject.getString("price");
											bestSellingProductItem.discount = bestSellingProductObject.getString("discount");
											bestSellingProductItem.quantity = bestSellingProductObject.getString("quantity");
											bestSellingProductItem.visits = bestSellingProductObject.getString("visits");

											G.netSplashBestSellingProducts.add(bestSellingProductItem);
										}

										/**
										 * Article
										 */
										G.netSplashArticle.clear();

										JSONArray article = new JSONArray(object.getString("article"));

										for (int i = 0; i < article.length(); i++) {
											JSONObject articleObject = article.getJSONObject(i);
											ArticleStruct newArticle = new ArticleStruct();

											newArticle.id = articleObject.getInt("id");
											newArticle.title = articleObject.getString("title");
											newArticle.abstract_text = articleObject.getString("abstract");
											newArticle.body = articleObject.getString("body");
											newArticle.created_at = articleObject.getString("created_at");
											newArticle.image = articleObject.getString("image");

											G.netSplashArticle.add(newArticle);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										// finally runs whether parsing succeeded or threw, so this
										// branch opens MainActivity with whatever lists were
										// filled.
										start = new Intent(G.currentActivity,
												MainActivity.class);
										G.currentActivity.startActivity(start);
										G.currentActivity.finish();
									}
								}
							} else {
								// A message given as the string "null" passes null to setError;
								// any other text is passed as it stands.
								String error_msg = object.getString("message");

								if (error_msg.equals("null"))
									G.setError(null);
								else
									G.setError(error_msg);

								start = new Intent(G.currentActivity,
										ErrorActivity.class);
								G.currentActivity.startActivity(start);
								G.currentActivity.finish();
							}
						} catch (JSONException e) {
							// This catches JSON errors outside the inner try, such as unparseable
							// text or missing status or version keys.
							e.printStackTrace();
							G.setServerError(null);
							start = new Intent(G.currentActivity, ErrorActivity.class);
							G.currentActivity.startActivity(start);
							G.currentActivity.finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network and HTTP failures reported by Volley are shown as a server error
						// in ErrorActivity.
						error.printStackTrace();
						G.setServerError(null);
						start = new Intent(G.currentActivity, ErrorActivity.class);
						G.currentActivity.startActivity(start);
						G.currentActivity.finish();
					}
				}, getUrl);

				return null;
			}
		};
		wb.execute();
	}
}
