/*
 * Base for one labelled form line holding a typed value, a default and a flag that says whether
 * the line may be left empty. generateView asks the subclass for its field through initField,
 * wraps it with the line style when one is set, locks it when the current vendor lacks the line's
 * permissions, and then applies any visibility requested before the view existed. save() passes
 * the current value to the subclass's save only while the line is visible. The padlock listener
 * asks for supervisor permissions and unlocks the field when they are granted.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.process.effetArticle.EffetArticleCheck;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class FillFieldLine<T>{
    private String lib;
    /**
     * Starts empty and is not changed anywhere in this class.
     */
    private String errorLib = "";
    protected T defaultValue;
    /**
     * Starts equal to the default value and is replaced by setValue or by subclasses.
     */
    protected T value;
    protected boolean canBeEmpty;
    protected LINE_STYLE lineStyle;
    public View fieldView;
    /**
     * Holds a visibility choice made before fieldView exists. applyDefaultVisibility applies it
     * once the view is built.
     */
    private boolean defaultVisible = true;
    /**
     * Replaced outright by setPermissions, so a later addPermission adds to whichever list was set
     * last.
     */
    protected List<LMBPermission> permissions = new ArrayList<>();
    protected EffetArticleCheck.PermForCaracAndValue permToSetValue;
    public Log_User.Element element;
    public Object[] params;

    public FillFieldLine(String lib, LINE_STYLE style, Log_User.Element logElement, Object... params) {
        this(lib, style, null, logElement, params);
    }

    public FillFieldLine(String lib, LINE_STYLE style, T pDefaultValue, Log_User.Element logElement, Object ... params) {
        this(lib, style, pDefaultValue, true, logElement, params);
    }

    public FillFieldLine(LINE_STYLE style, Log_User.Element logElement, Object ... params) {
       this("", style, logElement, params);
    }

    public FillFieldLine(LINE_STYLE style, T pDefaultValue, Log_User.Element logElement, Object ... params) {
        this("", style, pDefaultValue, logElement, params);
    }

    public FillFieldLine(String lib, LINE_STYLE style, T pDefaultValue, boolean canBeEmpty, Log_User.Element logElement, Object ... params) {
        // A null label becomes "", so getLib and the styled label never see null.
        this.lib = (lib == null) ? "" : lib;
        this.lineStyle = style;
        this.defaultValue = pDefaultValue;
        this.value = pDefaultValue;
        this.canBeEmpty = canBeEmpty;
        this.element = logElement;
        this.params = params;
    }

    public T getValue() {
        return value;
    }

    public boolean check() {
        return checkValue(getValue());
    }

    public void addPermission(LMBPermission permission) {
        permissions.add(permission);
    }

    public void setPermissions(List<LMBPermission> permissions) {
        this.permissions = permissions;
    }

    public void addPermToSetValue(EffetArticleCheck.PermForCaracAndValue permToSetValue) {
        this.permToSetValue = permToSetValue;
    }

    public String toString() {
        return "FillFieldLine{" +
                "lib='" + lib + '\'' +
                '}';
    }

    public void save() {
        // A line that was never built or is hidden is skipped, because isVisible is false in both
        // cases.
        if(isVisible()) {
            save(getValue());
        }
    }

    protected boolean isAllowToEdit(){
        // Edit rights come from the vendor currently held by VendeurHolder, checked against this
        // line's permissions.
        return VendeurHolder.getInstance().getCurrent().isAllowedTo(permissions);
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setDefaultValue(T pDefaultValue) {
        this.defaultValue = pDefaultValue;
    }

    public void logUser(){
        // Logs only when a log element is set and the value's string form is not blank. The
        // overload with params is used only when at least one param was given.
        if(element != null && StringUtils.isNotBlank(GetterUtil.getString(getValue()))){
            if(params != null && params.length > 0){
                Log_User.logSaisie(element, getValue(), params);
            }else {
                Log_User.logSaisie(element, getValue());
            }
        }
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public String getLib() {
        return lib;
    }

    public String getErrorLib() {
        return errorLib;
    }

    public void requestFocus(){}

    /**
     * Defaults to a no-op, so callNextFocus does nothing until a runnable is set.
     */
    private Runnable callNextFocusRunnable = new Runnable() {
        @Override
        public void run() {}
    };
    public void setCallNextFocus(Runnable runnable){
        callNextFocusRunnable = runnable;
    }

    public void callNextFocus(){
        callNextFocusRunnable.run();
    }

    public final void setVisible(boolean visible){
        // Before the view exists, the choice is stored and later applied by
        // applyDefaultVisibility. Afterwards it toggles between VISIBLE and GONE, with no space
        // kept when hidden.
        if(fieldView != null){
            fieldView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }else{
            defaultVisible = visible;
        }
    }

    public boolean isVisible(){
        // False until generateView has run, whatever setVisible was given.
        return fieldView != null && fieldView.getVisibility() == View.VISIBLE;
    }

    public View generateView(LayoutInflater inflater, ViewGroup container) {
        // Without a style, the field from initField is the whole line. With a style, it is wrapped
        // with the label, and " *" is appended when the line can't be empty, so "Name" becomes
        // "Name *".
        if(lineStyle == null){
            fieldView = initField(inflater, container);
        }else{
            fieldView = lineStyle.style.generateView(inflater, lib + (canBeEmpty ? "" : " *"), container, initField(inflater, container));
        }

        // The lock is applied after the view is built, so lockView can reach the new widgets.
        if(!isAllowToEdit()){
            lockView(true);
        }
        applyDefaultVisibility();

        return fieldView;
    }

    /**
     * Hides the built view if setVisible(false) came before it; an override of generateView that
     * builds its own view ends with it too.
     */
    protected void applyDefaultVisibility(){
        if(!defaultVisible){
            fieldView.setVisibility(View.GONE);
        }
    }

    public View generateView(LayoutInflater inflater, ViewGroup container, LinearLayout.LayoutParams layoutParam) {
        // Sets the layout params after the full build, so they apply to the styled wrapper when
        // there is one.
        fieldView = generateView(inflater, container);
        fieldView.setLayoutParams(layoutParam);
        return fieldView;
    }

    public View getFieldView() {
        return fieldView;
    }

    public boolean checkValue(T valueToCheck) {
        // Accepts any value by default. Subclasses override it to validate.
        return true;
    }

    protected abstract View initField(LayoutInflater inflater, ViewGroup container);

    public abstract void save(T valueToSave);

    protected PerformedClickListener onClickCadenas = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View v) {
            // The view's context is cast to Activity, so the padlock must sit in a view hosted by
            // an Activity. The field is unlocked only when permission is granted, and a refusal
            // leaves it locked.
            PermissionsManager.getInstance().askSuperviseurPermissions((Activity) v.getContext(), permissions, v.getContext().getString(R.string.permissions_necessaires), new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean granted, LMBVendeur authorizer) {
                    if(granted){
                        lockView(false);
                    }
                }
            });
        }
    };

    /**
     * No-op by default. Subclasses that support locking disable or enable their widgets here.
     */
    protected void lockView(boolean lock){}
}
