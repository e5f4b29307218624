/*
 * Makes a spinner that starts with no item selected and can show its prompt text as a row.
 * setAdapter wraps the given adapter in a dynamic proxy, then clears the next and current selected
 * positions through AdapterView's private setters. The proxy answers any getView call with a
 * negative position with a prompt row and sends every other call to the wrapped adapter. setHeight
 * separately reaches the private dropdown popup to size it.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import androidx.appcompat.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

public class NoDefaultSpinner extends AppCompatSpinner
{

    public NoDefaultSpinner(Context context)
    {
        super (context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig)
    {
        // The proxy implements only SpinnerAdapter, so getAdapter returns an object that cannot be
        // cast back to the original adapter's class.
        final SpinnerAdapter adapter = wrapAdapter(orig);
        super.setAdapter(adapter);
        try
        {
            final Method m = AdapterView.class.getDeclaredMethod( "setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            // INVALID_POSITION is -1. Setting both the next and the current selection leaves no
            // item chosen after the adapter changes. A reflection failure is rethrown unchecked,
            // so setAdapter then fails.
            m.invoke(this, AdapterView.INVALID_POSITION);
            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            n.setAccessible(true);
            n.invoke(this, AdapterView.INVALID_POSITION);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * An inner class, so it reads this spinner's context and prompt when building the prompt row.
     */
    public class PromptInvocationHandler implements InvocationHandler
    {
        public SpinnerAdapter adapter;
        public Method getViewMethod;

        public PromptInvocationHandler (SpinnerAdapter adapter)
        {
            this.adapter = adapter;
            try
            {
                // Looked up once so that invoke can compare each intercepted method against it.
                this.getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        public View getPromptView(int position, View convertView, ViewGroup parent)
        {
            if (position < 0)
            {
                final TextView v = (TextView) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                // Only a display language of exactly "English" keeps the default look. Any other
                // language gets 75-pixel side padding, 13 sp text and right-to-left direction.
                if (!Locale.getDefault().getDisplayLanguage().equals("English")) {
                    v.setPadding(75, 0, 75, 0);
                    v.setTextSize(13);
                    v.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                return v;
            }
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            try
            {
                // A getView call with a negative first argument, such as -1, builds the prompt
                // view. Anything else, including equals, hashCode and toString, is invoked on the
                // wrapped adapter.
                return method.equals(this.getViewMethod) && ((Integer)args[0]).intValue() < 0? getPromptView(((Integer)args[0]).intValue(), (View)args[1], (ViewGroup)args[2]) : method.invoke(this.adapter, args);
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the adapter's own exception so that callers see it rather than a
                // reflection wrapper.
                throw e.getTargetException();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }


    public SpinnerAdapter wrapAdapter(SpinnerAdapter adapter)
    {
        // The proxy is defined in the wrapped adapter's class loader.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(),
            new Class<?>[] { SpinnerAdapter.class }, new PromptInvocationHandler(adapter));
    }

    /**
     * Reaches AppCompatSpinner's private mPopup. If the field is missing or is not a ListPopupWindow, the
     * error is printed and the height stays unchanged.
     */
    public void setHeight(int height) {
        // The height is in pixels, or MATCH_PARENT or WRAP_CONTENT. Any other negative value makes
        // ListPopupWindow throw, and that exception is printed like the reflection errors.
        try {
            Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(this);

            // Set popupWindow height
            popupWindow.setHeight(height);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
