/*
 * Shows each CartStruct as a row with its title, quantity, total price and image, and gives every
 * row holder its own Dialog for editing that entry. getView recycles rows through a ViewHolder
 * kept in the view's tag; the holder's constructor builds the dialog before fill first runs. fill
 * recomputes the prices, seeds the dialog and rewires every listener for the current item. In the
 * dialog, plus and minus change only the holder's cartQuantity and the labels. Edit writes that
 * quantity into G.netProductCart at the row's position, and delete removes that entry; both then
 * call CartFragment.setCart. Tapping the row or the image opens ProductActivity.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.rey.material.widget.LinearLayout;
import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.fragment.CartFragment;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.RoundedTransformation;
import ir.zenrerix.android.store.demo.struct.CartStruct;

import java.util.ArrayList;

public class CartAdapter extends ArrayAdapter<CartStruct> {

    /**
     * getItem(position) reads from this list, but the edit and delete buttons index
     * G.netProductCart by the same position, so the code relies on the two lining up index for
     * index.
     */
    public CartAdapter (ArrayList<CartStruct> array) {
        super (G.context , R.layout.cart_adapter , array);
    }

    @Override
    public View getView (int position , View convertView , ViewGroup parent) {
        final CartStruct item = getItem (position);

        ViewHolder viewHolder;

        // With no view to recycle, a row is inflated and given a new holder, which also builds
        // that holder's dialog. A recycled view brings back its holder and its dialog through the
        // tag.
        if (convertView == null) {
            convertView = G.inflater.inflate (R.layout.cart_adapter , parent , false);
            viewHolder = new ViewHolder (convertView);
            convertView.setTag (viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag ();
        }

        // fill runs on every call, so the prices, the dialog labels and all listeners always refer
        // to the item now at this position.
        viewHolder.fill (this , item , position);

        return convertView;
    }

    private static class ViewHolder {

        /**
         * There is one Dialog per holder, created in cartDlgInit. Because holders travel with
         * recycled views, one dialog can serve different items over time, and its buttons are
         * rewired on each fill.
         */
        public Dialog dlgCart;
        public LinearLayout btnCartAddToCart, btnCartFinish;
        public LinearLayout btnCartDelete, btnCartEdit;
        public IranSansTextView txtCartPrice, txtCartQuantity;
        public android.widget.LinearLayout btnCartPlus, btnCartMinus;
        public android.widget.LinearLayout liniAddSuccess, liniMain, liniButtons, liniUpdateCart;

        public Intent start;

        /**
         * This is edit state shared by fill and all the listeners. cartQuantity is the quantity
         * being edited, cartMainPrice is the unit price after discount, and cartPrice is the line
         * total; both prices are decimal strings.
         */
        public int cartQuantity = 1;
        public String cartMainPrice = "";
        public String cartPrice = "";

        public IranSansTextView txtTitle;
        public IranSansTextView txtQuantity;
        public IranSansTextView txtPrice;
        public ImageView imgProduct;
        public android.widget.LinearLayout liniContainer;
        public IranSansTextView btnEdit;

        public ViewHolder (View view) {
            txtTitle = view.findViewById (R.id.txtTitle);
            txtQuantity = view.findViewById (R.id.txtQuantity);
            txtPrice = view.findViewById (R.id.txtPrice);
            btnEdit = view.findViewById (R.id.btnEdit);
            imgProduct = view.findViewById (R.id.imgProduct);
            liniContainer = view.findViewById (R.id.liniContainer);

            // The dialog's views must exist before fill runs, because fill writes txtCartQuantity
            // and txtCartPrice straight away.
            cartDlgInit ();
        }

        public void fill (ArrayAdapter<CartStruct> adapter , final CartStruct item , int position) {

            // These are reset because the holder is reused across items; each one is assigned
            // again below before it is read.
            cartPrice = "";
            cartMainPrice = "";

            cartQuantity = 1;

            txtTitle.setText (item.product_title);
            txtQuantity.setText ("تعداد : " + item.product_quantity);

            // The discount is a whole-number percent string, and "0" means no discount.
            // product_discount must not be null, and both it and product_price must parse with
            // Integer.valueOf, or an exception is thrown.
            if (item.product_discount.equals ("0")) {
                cartMainPrice = item.product_price;
                cartPrice = String.valueOf (Integer.valueOf (item.product_price) * item.product_quantity);
            }
            else {
                // unit price after the percentage discount
                int price = Integer.valueOf (item.product_price) -
                                    (Integer.valueOf (item.product_price) *
                                             Integer.valueOf (item.product_discount) / 100);

                // Integer division truncates the discount. For example, price "999" with discount
                // "15" gives 999 - 14985/100 = 999 - 149 = 850, and quantity 3 then gives
                // cartPrice "2550".
                cartMainPrice = String.valueOf (price);

                cartPrice = String.valueOf (price * item.product_quantity);
            }

            // cartPrice is parsed back to an int for G.format_num; the same total is also shown in
            // the dialog's price label.
            txtPrice.setText (G.format_num (Integer.valueOf (cartPrice)) + " تومان");

            txtCartQuantity.setText ("تعداد سفارش : " + item.product_quantity);
            txtCartPrice.setText (G.format_num (Integer.valueOf (cartPrice)) + " تومان");

            // The dialog counter starts from the stored quantity, not from 1.
            cartQuantity = item.product_quantity;

            // The image logic matches the other adapters, with a larger rounding value; a null or
            // empty URL falls back to the bundled default_pic.
            if (item.product_image != null && !item.product_image.equals (""))
                Picasso.with (G.context)
                        .load (item.product_image)
                        .placeholder (R.mipmap.default_pic)
                        .error (R.mipmap.default_pic)
                        .transform (new RoundedTransformation (20 , 1))
                        .into (imgProduct);
            else
                Picasso.with (G.context)
                        .load (R.mipmap.default_pic)
                        .placeholder (R.mipmap.default_pic)
                        .error (R.mipmap.default_pic)
                        .transform (new RoundedTransformation (20 , 1))
                        .into (imgProduct);

            // Opens the dialog in update mode: the main, buttons and update sections plus delete
            // are shown, and add-to-cart, finish and the success panel are hidden. Resetting
            // cartQuantity and both labels to the stored values throws away any plus or minus
            // presses from an earlier session that was closed without saving.
            btnEdit.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    liniAddSuccess.setVisibility (View.GONE);
                    liniMain.setVisibility (View.VISIBLE);
                    liniButtons.setVisibility (View.VISIBLE);
                    liniUpdateCart.setVisibility (View.VISIBLE);
                    btnCartAddToCart.setVisibility (View.GONE);
                    btnCartFinish.setVisibility (View.GONE);
                    btnCartDelete.setVisibility (View.VISIBLE);

                    txtCartQuantity.setText ("تعداد سفارش : " + item.product_quantity);
                    txtCartPrice.setText (G.format_num (Integer.valueOf (cartPrice)) + " تومان");

                    cartQuantity = item.product_quantity;

                    dlgCart.show ();
                }
            });

            btnCartEdit.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    // position is the one captured at the last fill, so it must still be this
                    // entry's index in G.netProductCart when the button is pressed. Only the
                    // quantity is written here; the unit price is not stored.
                    CartStruct existProduct = G.netProductCart.get (position);
                    existProduct.product_quantity = cartQuantity;

                    G.msg ("سبد خرید شما با موفقیت ویرایش شد");

                    dlgCart.dismiss ();

                    CartFragment.setCart ();
                }
            });

            btnCartDelete.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    // Removes by index, then switches the dialog back to its add-to-cart layout.
                    // The price is reset to one unit and cartQuantity to 1, so if the dialog is
                    // shown again it starts from a single unit.
                    G.netProductCart.remove (position);

                    liniAddSuccess.setVisibility (View.GONE);
                    liniMain.setVisibility (View.VISIBLE);
                    liniUpdateCart.setVisibility (View.GONE);
                    btnCartAddToCart.setVisibility (View.VISIBLE);
                    btnCartFinish.setVisibility (View.GONE);

                    txtCartPrice.setText (G.format_num (Integer.valueOf (cartMainPrice)) + " تومان");

                    cartPrice = cartMainPrice;

                    cartQuantity = 1;

                    G.msg ("محصول مورد نظر از سبد خرید شما حذف شد");

                    dlgCart.dismiss ();

                    CartFragment.setCart ();
                }
            });

            btnCartPlus.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    // The upper bound is product_main_quantity. At the limit the press changes
                    // nothing and only a message is passed to G.msg.
                    if (cartQuantity < item.product_main_quantity) {
                        cartQuantity ++;

                        txtCartQuantity.setText ("تعداد سفارش : " + cartQuantity);

                        // The total is recomputed as unit price times count rather than added onto
                        // cartPrice; with a unit price of 850 and a count of 4 the label shows
                        // 3400. Only the labels change, and G.netProductCart is untouched until
                        // edit is pressed.
                        txtCartPrice.setText (G.format_num (Integer.valueOf (cartMainPrice) * cartQuantity) + " تومان");
                    }
                    else
                        G.msg ("بیش از تعداد موجودی محصول");
                }
            });

            btnCartMinus.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    // The lower bound is 1; a press at 1 is ignored without any message.
                    if (cartQuantity > 1) {
                        cartQuantity --;

                        txtCartQuantity.setText ("تعداد سفارش : " + cartQuantity);

                        txtCartPrice.setText (G.format_num (Integer.valueOf (cartMainPrice) * cartQuantity) + " تومان");
                    }
                }
            });

            // The row container and the image both open ProductActivity, passing the product id as
            // a string extra.
            liniContainer.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {

                    start = new Intent (G.currentActivity , ProductActivity.class);
                    start.putExtra ("PRODUCT_ID" , String.valueOf (item.product_id));
                    G.currentActivity.startActivity (start);
                    G.currentActivity.overridePendingTransition (R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });

            imgProduct.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {

                    start = new Intent (G.currentActivity , ProductActivity.class);
                    start.putExtra ("PRODUCT_ID" , String.valueOf (item.product_id));
                    G.currentActivity.startActivity (start);
                    G.currentActivity.overridePendingTransition (R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
        }

        private void cartDlgInit () {
            // The dialog is built on G.currentActivity when the holder is created, so it belongs
            // to whichever activity was current when the row was first inflated.
            dlgCart = new Dialog (G.currentActivity);
            dlgCart.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // The transparent drawable replaces the default dialog window background, and
            // windowAnimations sets the window animation style to PauseDialogAnimation.
            dlgCart.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            dlgCart.getWindow ().getAttributes ().windowAnimations = R.style.PauseDialogAnimation;
            dlgCart.setContentView (R.layout.cart_dlg);

            // The casts mix android.widget.LinearLayout with the material LinearLayout imported
            // above. Each cast must match the view type in cart_dlg, or it throws
            // ClassCastException.
            liniAddSuccess = (android.widget.LinearLayout) dlgCart.findViewById (R.id.liniAddSuccess);
            liniMain = (android.widget.LinearLayout) dlgCart.findViewById (R.id.liniMain);
            liniButtons = (android.widget.LinearLayout) dlgCart.findViewById (R.id.liniButtons);
            liniUpdateCart = (android.widget.LinearLayout) dlgCart.findViewById (R.id.liniUpdateCart);

            btnCartAddToCart = (LinearLayout) dlgCart.findViewById (R.id.btnCartAddToCart);
            btnCartFinish = (LinearLayout) dlgCart.findViewById (R.id.btnCartFinish);
            btnCartDelete = (LinearLayout) dlgCart.findViewById (R.id.btnCartDelete);
            btnCartEdit = (LinearLayout) dlgCart.findViewById (R.id.btnCartEdit);

            txtCartPrice = (IranSansTextView) dlgCart.findViewById (R.id.txtCartPrice);
            txtCartQuantity = (IranSansTextView) dlgCart.findViewById (R.id.txtCartQuantity);

            btnCartPlus = (android.widget.LinearLayout) dlgCart.findViewById (R.id.btnCartPlus);
            btnCartMinus = (android.widget.LinearLayout) dlgCart.findViewById (R.id.btnCartMinus);
        }
    }
}
