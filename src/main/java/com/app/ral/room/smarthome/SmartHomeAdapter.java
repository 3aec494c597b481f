/*
 * Binds a device's properties to list rows: position 0 is a picture header, and each later
 * position shows one PropertyBean from a private copy of the constructor's list, offset by one.
 * The row kind (switch, enum picker, text editor or struct grid) is chosen from the "type" text in
 * the bean's dataType map, and each kind has its own layout and bind method. A click collects a
 * new value through a toggle, a SelectEnumDialog or an EditorDialog and sends it with
 * SmartHomeBiz.setDeviceProperty, together with App.selectBoxDeviceNo and the deviceNo field. The
 * outcome is shown only as a toast. setImageUrl and setDeviceNo are read at bind and click time,
 * so they must be set first.
 */
package com.app.ral.room.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.devlib.app.App;
import com.app.devlib.biz.SmartHomeBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.PropertyBean;
import com.app.ral.R;
import com.app.ral.views.NoScrollGridView;
import com.app.ral.views.SelectEnumDialog;
import com.app.ral.views.dialogs.EditorDialog;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class SmartHomeAdapter extends ArrayAdapter {

    /**
     * Private copy of the constructor's list; every position except 0 reads it at index position -
     * 1, so adding or removing items in the caller's list does not change these rows.
     */
    private final ArrayList<PropertyBean> objects = new ArrayList<>();
    /**
     * Row kinds returned by getItemViewType. They run from 0 to 4 to fit the count of 5 from
     * getViewTypeCount, which lets the list recycle each layout only into rows of the same kind.
     */
    public static final int TYPE_SWITCH = 0;
    public static final int TYPE_ENUM = 1;
    public static final int TYPE_EDITOR = 2;
    public static final int TYPE_STRUCT = 3;
    public static final int TYPE_IMAGE = 4;

    /**
     * Picture address that resetIconView loads into row 0 each time that row is bound.
     */
    private String imageUrl;
    /**
     * Device number sent with every property update next to App.selectBoxDeviceNo; it is read when
     * a row is clicked, not when it is bound.
     */
    private String deviceNo;

    /**
     * layoutId only goes to the super constructor; getView inflates its own layout for each row
     * kind.
     */
    public SmartHomeAdapter(Context context, int layoutId, ArrayList<PropertyBean> objects) {
        super(context, layoutId, objects);
        this.objects.addAll(objects);
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getCount() {
        // One more than the number of properties because of the header row: 3 properties give 4
        // rows, positions 0 to 3.
        return objects.size() + 1;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_IMAGE;
        }
        PropertyBean propertyBean = objects.get(position - 1);
        // String.valueOf turns a missing "type" into the text "null", which matches no branch and
        // ends as TYPE_SWITCH.
        String type = String.valueOf(propertyBean.dataType.get("type"));
        // These are substring checks made in this order, so the first match wins: "boolean" gives
        // TYPE_SWITCH, "float" gives TYPE_EDITOR, "struct" gives TYPE_STRUCT, and a type such as
        // "array" matches nothing and also falls to TYPE_SWITCH.
        if (type.contains("boolean")) {
            return TYPE_SWITCH;
        } else if (type.contains("enum")) {
            return TYPE_ENUM;
        } else if (type.contains("string") || type.contains("int") || type.contains("float") || type.contains("double") || type.contains("date")) {
            return TYPE_EDITOR;
        } else if (type.contains("struct")) {
            return TYPE_STRUCT;
        } else {
            return TYPE_SWITCH;
        }
    }

    /**
     * Same mapping as getItemViewType; getView uses it to pick the layout and the bind method.
     */
    private int getViewType(int position) {
        if (position == 0) {
            return TYPE_IMAGE;
        }
        PropertyBean propertyBean = objects.get(position - 1);
        String type = String.valueOf( propertyBean.dataType.get("type"));
        if (type.contains("boolean")) {
            return TYPE_SWITCH;
        } else if (type.contains("enum")) {
            return TYPE_ENUM;
        } else if (type.contains("string") || type.contains("int") || type.contains("float") || type.contains("double") || type.contains("date")) {
            return TYPE_EDITOR;
        } else if (type.contains("struct")) {
            return TYPE_STRUCT;
        } else {
            return TYPE_SWITCH;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int listViewItemType = getViewType(position);
        // Position 0 has no bean, but only the TYPE_IMAGE branch runs there, so the null never
        // reaches the other bind methods.
        PropertyBean propertyBean = (position == 0) ? null : objects.get(position - 1);
        if (listViewItemType == TYPE_SWITCH) {
            // A recycled view is reused as it is, and the list hands back only a view of the same
            // kind, so each bind method must reset every text, image and listener it sets.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.smarthome_item_switch, null);
            }
            resetSwitchView(convertView, propertyBean);
        } else if (listViewItemType == TYPE_ENUM) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.smarthome_item_enum, null);
            }
            resetEnumView(convertView, propertyBean);
        } else if (listViewItemType == TYPE_EDITOR) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.smarthome_item_editor, null);
            }
            resetEditorView(convertView, propertyBean);
        } else if (listViewItemType == TYPE_STRUCT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.smarthome_item_struct, null);
            }
            resetStructView(convertView, propertyBean);
        }else  if(listViewItemType == TYPE_IMAGE){
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.smarthome_item_image,null);
            }
            resetIconView(convertView,imageUrl);
        }
        return convertView;
    }

    private void resetIconView(View rootView,String imageUrl){
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        Picasso.with(getContext()).load(imageUrl).into(icon);
    }

    private void resetSwitchView(View rootView, final PropertyBean bean) {
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        // The icon shows "open" when the value's text equals the dataType's trueValue or is "1".
        // Example: trueValue "on" with value "on" or 1 shows open, and value "off" shows closed.
        String trueValue = String.valueOf(bean.dataType.get("trueValue"));
        icon.setImageResource((String.valueOf(bean.value).equals(trueValue) || String.valueOf(bean.value).equals("1")) ? R.mipmap.icon_smarthome_open : R.mipmap.icon_smarthome_close);
        title.setText(bean.name);
        // Only "rw" properties get a click handler that toggles the value; other rows drop the
        // handler a recycled view may carry.
        if(bean.accessMode.equals("rw")) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the current state on its own terms: on only if the value's
                    // text is "true" (in any case) or "1". The negation is sent as a Boolean, so
                    // value "1" sends false and value "0" sends true.
                    Boolean status = Boolean.parseBoolean(String.valueOf(bean.value)) || String.valueOf(bean.value).equals("1");
                    SmartHomeBiz.setDeviceProperty(getContext(), App.selectBoxDeviceNo, deviceNo, bean.id, !status, new OnHttpRequestListener<String>() {
                        @Override
                        public void onResult(int result, String errMsg, String obj) {
                            // A result code of 0 means success; any other code shows the failure
                            // text followed by errMsg. Nothing here writes the new value into
                            // bean.value or redraws the row.
                            String content = (0 != result) ? "更新状态失败，原因是" + errMsg : "更新状态成功";
                            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            rootView.setOnClickListener(null);
        }
    }

    private void resetEnumView(View rootView, final PropertyBean bean) {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView content = (TextView) rootView.findViewById(R.id.content);
        title.setText(bean.name);

        // dataType's "elements" must be a list of maps whose "value" and "text" are strings. The
        // casts throw otherwise, and a missing list throws when the loop starts.
        ArrayList<LinkedTreeMap> elements = (ArrayList<LinkedTreeMap>) bean.dataType.get("elements");
        Boolean status = false;
        // Shows the text of the first element whose value equals the value's text. Example:
        // elements {value "0", text "Off"} and {value "1", text "On"} with value 1 show "On";
        // value 2 matches none and shows "2".
        for (LinkedTreeMap element : elements) {
            String value = (String) element.get("value");
            String text = (String) element.get("text");
            if (value.equals(String.valueOf(bean.value))) {
                status = true;
                content.setText(text);
                break;
            }
        }
        if (!status) {
            content.setText(String.valueOf(bean.value));
        }
        // Unlike the switch and editor rows, this listener is set whatever the accessMode is, so
        // every enum row opens the picker.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectEnumDialog(getContext(),bean).setSelectNumListener(new SelectEnumDialog.SelectEnumListener() {
                    @Override
                    public void onSelectedEnumCallback(PropertyBean tempBean,final String retValue) {
                        // The choice is sent as the String the dialog hands back, under the id of
                        // the bean the dialog returns.
                        SmartHomeBiz.setDeviceProperty(getContext(), App.selectBoxDeviceNo, deviceNo, tempBean.id, retValue, new OnHttpRequestListener<String>() {
                            @Override
                            public void onResult(int result, String errMsg, String obj) {
                                String content = (0 != result) ? "更新状态失败，原因是" + errMsg : "更新状态成功";
                                Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).show();

            }
        });
    }

    private void resetEditorView(View rootView, final PropertyBean bean) {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView content = (TextView) rootView.findViewById(R.id.content);
        title.setText(bean.name);
        // Shows the raw value text; a null value shows as "null".
        content.setText(String.valueOf(bean.value));
        // "r" marks a read-only row: the arrow is hidden and the click handler a recycled view may
        // carry is dropped. Any other mode is editable.
        if (bean.accessMode.equals("r")) {
            rootView.findViewById(R.id.jiantou).setVisibility(View.GONE);
            rootView.setOnClickListener(null);
        } else {
            rootView.findViewById(R.id.jiantou).setVisibility(View.VISIBLE);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EditorDialog(getContext()).setTitle("输入" + bean.name).setContent(String.valueOf(bean.value)).setClickListener(new EditorDialog.OnClickListener() {
                        // Cancel sends nothing.
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick(String editor) {
                            try {
                                String type = String.valueOf(bean.dataType.get("type"));
                                // The text is converted by the dataType's type, checked in the
                                // order int, float, double; any other type, such as string or
                                // date, is sent as the entered text. BigDecimal accepts decimals
                                // and intValue drops the fraction, so "12.7" for an int sends 12.
                                Object obj = editor;
                                if (type.contains("int")) {
                                    obj = new BigDecimal(editor).intValue();
                                } else if (type.contains("float")) {
                                    obj = new BigDecimal(editor).floatValue();
                                } else if (type.contains("double")) {
                                    obj = new BigDecimal(editor).doubleValue();
                                }
                                SmartHomeBiz.setDeviceProperty(getContext(), App.selectBoxDeviceNo, deviceNo, bean.id, obj, new OnHttpRequestListener<String>() {
                                    @Override
                                    public void onResult(int result, String errMsg, String obj) {
                                        String content = (0 != result) ? "更新状态失败，原因是" + errMsg : "更新状态成功";
                                        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), "输入参数不符合要求，请仔细检查", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
            });
        }
    }

    private void resetStructView(View rootView, final PropertyBean bean) {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        NoScrollGridView gridView = (NoScrollGridView) rootView.findViewById(R.id.gridView);
        title.setText(bean.name);

        final ArrayList<GridItem> datas = new ArrayList<>();
        // dataType's "props" lists the struct's fields, each a map with "name", "id" and a nested
        // "dataType" whose "type" is a string; one grid cell is built for each field, in list
        // order.
        final ArrayList<LinkedTreeMap<String, Object>> props = (ArrayList<LinkedTreeMap<String, Object>>) bean.dataType.get("props");
        Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
        }.getType();
        // Gson parses bean.value's text into a map from field id to value, and JSON numbers come
        // back as Double. The text "null" parses to null and leaves every cell empty, and text
        // that is not JSON throws here because nothing catches it.
        LinkedTreeMap<String, Object> value = SystemBiz.gson.fromJson(String.valueOf(bean.value), type);
        for (final LinkedTreeMap<String, Object> prop : props) {
            GridItem gridItem = new GridItem();
            gridItem.setTitle((String) prop.get("name"));
            gridItem.setId((String) (prop.get("id")));
            gridItem.setDataType((String)(((LinkedTreeMap)(prop.get("dataType"))).get("type")));
            LinkedTreeMap<String, Object> dataType = (LinkedTreeMap) prop.get("dataType");
            // Nested struct or array fields get a fixed placeholder text instead of a value;
            // clicking a struct cell later does nothing.
            if (dataType.get("type").equals("struct") || dataType.get("type").equals("array")) {
                gridItem.setContent("更多信息");
            } else if (value != null && value.get(prop.get("id")) != null) {
                // int fields go through BigDecimal because Gson yields a Double: 25.0 has the text
                // "25.0", intValue drops the fraction and the cell shows "25". Other types show
                // the value's text as it is.
                if (dataType.get("type").equals("int")) {
                    gridItem.setContent(String.valueOf(new BigDecimal(String.valueOf(value.get(prop.get("id")))).intValue()));
                } else {
                    gridItem.setContent(String.valueOf(value.get(prop.get("id"))));
                }
            } else {
                // A field missing from the parsed map, or a map that is null, gives an empty cell.
                gridItem.setContent("");
            }
            datas.add(gridItem);
        }
        // The grid's adapter and click listener are set only on the first bind of this view. When
        // the row is recycled, the existing adapter just gets the new items (refilling the list the
        // listener reads), and the listener takes the row's current bean from the grid's tag.
        gridView.setTag(bean);
        if (gridView.getAdapter() == null) {
            GridViewAdapter gridAdapter = new GridViewAdapter(getContext(), R.layout.smarthome_gridview_item, datas);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bean comes from the grid's tag, not from the closure, so a recycled row
                    // edits the bean it shows now.
                    final PropertyBean bean = (PropertyBean) parent.getTag();
                    final GridItem gridItem = datas.get(position);
                    if(gridItem.getDataType().equals("struct")){
                        return ;
                    }
                    // The dialog is prefilled with the text the clicked cell shows, read through
                    // the ViewHolder that GridViewAdapter keeps in the cell's tag.
                    GridViewAdapter.ViewHolder mHolder = (GridViewAdapter.ViewHolder) view.getTag();
                    new EditorDialog(getContext()).setTitle("输入" + bean.name).setContent(mHolder.contentView.getText().toString()).setClickListener(new EditorDialog.OnClickListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick(String editor) {
                            try {
                                String type = String.valueOf(gridItem.getDataType());
                                // Same conversion as in the editor rows, but keyed on the field's
                                // own type: "3.9" entered for an int field becomes 3.
                                Object obj = editor;
                                if (type.contains("int")) {
                                    obj = new BigDecimal(editor).intValue();
                                } else if (type.contains("float")) {
                                    obj = new BigDecimal(editor).floatValue();
                                } else if (type.contains("double")) {
                                    obj = new BigDecimal(editor).doubleValue();
                                }
                                // The whole struct is sent back. The current bean.value is parsed,
                                // the edited field is replaced by id and the full JSON text goes
                                // out. If bean.value is not a JSON object, or the number cannot be
                                // parsed, the user is told and nothing is sent.
                                JSONObject object = new JSONObject(String.valueOf(bean.value));
                                // Example: bean.value {"temp":20,"mode":"a"} with temp edited to
                                // "22" as an int sends the text of {"temp":22,"mode":"a"}.
                                object.put(gridItem.getId(), obj);
                                String retStr = object.toString();
                                SmartHomeBiz.setDeviceProperty(getContext(), App.selectBoxDeviceNo, deviceNo, bean.id, retStr, new OnHttpRequestListener<String>() {
                                    @Override
                                    public void onResult(int result, String errMsg, String obj) {
                                        String content = (0 != result) ? "更新状态失败，原因是" + errMsg : "更新状态成功";
                                        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), "输入参数不符合要求，请仔细检查", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
                }
            });
        } else {
            GridViewAdapter adapter = (GridViewAdapter) gridView.getAdapter();
            adapter.setGridData(datas);
            adapter.notifyDataSetChanged();
        }
    }


}
