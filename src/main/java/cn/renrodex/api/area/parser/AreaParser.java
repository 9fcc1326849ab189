/*
 * Reads an XML area file from the app's assets into an AreaResponse tree. parseAreaResponse walks
 * the pull-parser events; on each Province, City or Region start tag it creates an Area, names it
 * through pareArea and attaches it under the latest Area one level up. The root is the Area that
 * AreaResponse creates in its constructor.
 */
package cn.renrodex.api.area.parser;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import cn.renrodex.api.area.model.Area;
import cn.renrodex.api.area.response.AreaResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AreaParser {

    /**
     * 解析地址信息
     */
    public AreaResponse parseAreaResponse(Context context, String fileName)
            throws IOException, XmlPullParserException {
        AssetManager am = context.getResources().getAssets();
        InputStream is = am.open(fileName);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();

        // 省级地址对象
        Area provinceArea = null;
        // 市级地址对象
        Area cityArea = null;
        // 区级地址对象
        Area regionArea = null;

        AreaResponse response = null;
        // Only start tags are handled; end tags need no action, because each level's current
        // parent is just replaced when the next tag of that level opens.
        while (type != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (type) {
                case XmlPullParser.START_TAG:
                    // Expects area_response to open before any Province, since provinces are added
                    // to the response created here; a file with no area_response tag returns null.
                    if (name.equals("area_response")) {
                        response = new AreaResponse();
                    } else if (name.equals("Province")) {
                        provinceArea = new Area();
                        pareArea(provinceArea, parser);
                        response.getmChinaArea().addSubArea(provinceArea);
                    } else if (name.equals("City")) {
                        cityArea = new Area();
                        pareArea(cityArea, parser);
                        // Goes under the latest Province, so each City must follow its Province in
                        // document order; each Region likewise goes under the latest City.
                        provinceArea.addSubArea(cityArea);
                    } else if (name.equals("Region")) {
                        regionArea = new Area();
                        pareArea(regionArea, parser);
                        cityArea.addSubArea(regionArea);
                    }
                    break;
            }

            type = parser.next();

        }
        is.close();
        return response;
    }

    /**
     * 解析地址节点
     */
    private void pareArea(Area area, XmlPullParser parser) {
        // Reads the name attribute with no namespace; the value is null when the tag has none.
        area.name = parser.getAttributeValue(null, "name");
    }

}
