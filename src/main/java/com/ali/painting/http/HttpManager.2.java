package com.ali.painting.http;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.BookBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.NotePartResBean;
import com.ali.painting.model.PageBean;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager
{

    public void submitPartNote(final Handler handler, final String jid, final int notetype, final int anon, final String headline, final String noteobj, final String uuid, final int num,
                               final int comnum, final String maxurl, final String notebrief, final ArrayList<AppreciationClassifyBean> list, final int credit, final int ofnoteid, final int lastnoteid, final String fromjid,
                               final int direction, final int width, final int high)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("SubmitPartNote");

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                Log.i("HttpManager", "----------->result:" + result);
                NotePartResBean bean = new NotePartResBean();
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("resultcode"))
                        {
                            bean.setResultcode(obj.getInt("resultcode"));
                        }
                        if (obj.has("noteid"))
                        {
                            bean.setNoteid(obj.getInt("noteid"));
                        }
                        if (obj.has("comnum"))
                        {
                            bean.setComnum(obj.getInt("comnum"));
                        }
                        if (obj.has("uuid"))
                        {
                            bean.setUuid(obj.getString("uuid"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 103;
                msg.obj = bean;
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mMethod = "POST";
        rw.mUrl = buffer.toString();
        Log.i("HttpManager", "---------->url:" + rw.mUrl);
        rw.mParamWraper = new ParamWraper()
        {
            @Override
            public void writeParam(OutputStream out)
            {
                try
                {
                    JSONObject obj = new JSONObject();
                    obj.put("jid", PGUtil.checkJid(jid));
                    obj.put("notetype", notetype);
                    obj.put("anon", anon);
                    obj.put("headline", headline);
                    obj.put("maxurl", maxurl);
                    obj.put("uuid", uuid);
                    obj.put("num", num);
                    obj.put("comnum", comnum);
                    obj.put("notebrief", notebrief);
                    obj.put("device", PGUtil.encodeUTF8(Build.MODEL));
                    if (credit != -1)
                    {
                        obj.put("credit", credit);
                    }
                    if (ofnoteid > 0)
                    {
                        obj.put("ofnoteid", ofnoteid);
                    }
                    if (lastnoteid > 0)
                    {
                        obj.put("lastnoteid", lastnoteid);
                    }
                    if (!PGUtil.isStringNull(fromjid))
                    {
                        obj.put("fromjid", fromjid);
                    }
                    obj.put("direction", direction);
                    obj.put("width", width);
                    obj.put("high", high);

                    JSONArray array = new JSONArray();
                    if (!PGUtil.isListNull(list))
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            JSONObject tempObj = new JSONObject();
                            tempObj.put("classid", list.get(i).getClassid());
                            array.put(tempObj);
                        }
                    }
                    obj.put("relist", array);

                    obj.put("noteobj", noteobj);

                    Log.i("HttpManager", "---------->obj.toString():" + obj.toString());
                    out.write(obj.toString().getBytes("UTF-8"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        };

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                Log.i("HttpManager", "----------code:" + code);
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }


    public void buyBook(final Handler handler, final String jid, final String bookname)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("BuyBook?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookname=");
        buffer.append(PGUtil.encodeUTF8(bookname));
        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                int r = 0;
                int bookid = 0;
                if (!PGUtil.isStringNull(result))
                {

                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("result"))
                        {
                            r = obj.getInt("result");
                        }
                        if (obj.has("bookid"))
                        {
                            bookid = obj.getInt("bookid");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = 23;
                msg.arg1 = r;
                msg.arg2 = bookid;

                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    public void setBookInfo(final Handler handler, final String jid, final int bookid, final int covernoteid, final String bookbrief, final int bookstatus)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("SetBookInfo?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookid=");
        buffer.append(bookid);
        buffer.append("&covernoteid=");
        buffer.append(covernoteid);
        buffer.append("&bookbrief=");
        buffer.append(PGUtil.encodeUTF8(bookbrief));
        buffer.append("&bookstatus=");
        buffer.append(bookstatus);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                int r = 0;
                int bookid = 0;
                if (!PGUtil.isStringNull(result))
                {

                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("result"))
                        {
                            r = obj.getInt("result");
                        }
                        if (obj.has("bookid"))
                        {
                            bookid = obj.getInt("bookid");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = 24;
                msg.arg1 = r;
                msg.arg2 = bookid;

                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    public void setPageInfo(final Handler handler, final String jid, final int pageid, final int pagenoteid, final String pagetext)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("SetPageInfo?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&pageid=");
        buffer.append(pageid);
        buffer.append("&pagenoteid=");
        buffer.append(pagenoteid);
        buffer.append("&pagetext=");
        buffer.append(pagetext);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                int r = 0;
                int pageid = 0;
                if (!PGUtil.isStringNull(result))
                {

                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("result"))
                        {
                            r = obj.getInt("result");
                        }
                        if (obj.has("pageid"))
                        {
                            pageid = obj.getInt("pageid");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = 25;
                msg.arg1 = r;
                msg.arg2 = pageid;

                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    public void getBookInfo(final Handler handler, final String jid, final int bookid, final int type)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("GetBookInfo?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookid=");
        buffer.append(bookid);
        buffer.append("&type=");
        buffer.append(type);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                BookBean bean = null;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        bean = new BookBean();
                        JSONObject obj = new JSONObject(result);

                        bean.setBookid(obj.getInt("bookid"));
                        bean.setCovernoteid(obj.getInt("covernoteid"));

                        bean.setBookstatus(obj.getInt("bookstatus"));
                        bean.setBookvotes(obj.getInt("bookvotes"));

                        if (obj.has("coverminurl"))
                        {
                            bean.setCovernotesmallurl(obj.getString("coverminurl"));
                        }
                        if (obj.has("covernoteurl"))
                        {
                            bean.setCovernotebigurl(obj.getString("covernoteurl"));
                        }

                        if (obj.has("bookbrief"))
                        {
                            bean.setBookbrief(obj.getString("bookbrief"));
                        }
                        if (obj.has("bookcomnum"))
                        {
                            bean.setBookcomnum(obj.getInt("bookcomnum"));
                        }

                        if (obj.has("pagelist"))
                        {
                            JSONArray array = obj.getJSONArray("pagelist");
                            if (array != null && array.length() > 0)
                            {
                                ArrayList<PageBean> list = new ArrayList<PageBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject temp = array.getJSONObject(i);
                                    PageBean page = new PageBean();
                                    page.setPageid(temp.getInt("pageid"));
                                    page.setPagenoteid(temp.getInt("pagenoteid"));
                                    page.setPageorder(temp.getInt("pageorder"));

                                    if (temp.has("pagecomnum"))
                                    {
                                        page.setPagecomnum(temp.getInt("pagecomnum"));
                                    }
                                    if (temp.has("pageminurl"))
                                    {
                                        page.setPageminurl(temp.getString("pageminurl"));
                                    }
                                    if (temp.has("pagetext"))
                                    {
                                        page.setPagetext(temp.getString("pagetext"));
                                    }
                                    if (temp.has("pageurl"))
                                    {
                                        page.setPageurl(temp.getString("pageurl"));
                                    }
                                    list.add(page);
                                }
                                bean.setList(list);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = 22;
                if (bean != null)
                {
                    msg.obj = bean;
                }
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    public void getBookList(final Handler handler, final String jid, final int bookscore, final int type)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("GetBookList?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookscore=");
        buffer.append(bookscore);
        buffer.append("&type=");
        buffer.append(type);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                ArrayList<BookBean> list = null;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("booklist"))
                        {
                            JSONArray array = obj.getJSONArray("booklist");
                            if (array != null && array.length() > 0)
                            {
                                list = new ArrayList<BookBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject temp = array.getJSONObject(i);
                                    BookBean bean = new BookBean();
                                    bean.setBookid(temp.getInt("bookid"));
                                    bean.setBookscore(temp.getInt("bookscore"));
                                    bean.setBookname(temp.getString("bookname"));
                                    if (temp.has("covernoteurl"))
                                    {
                                        bean.setCovernotesmallurl(temp.getString("covernoteurl"));
                                    }
                                    bean.setAuthor(temp.getString("author"));
                                    bean.setJid(temp.getString("jid"));

                                    bean.setUpdatetime(temp.getLong("updatetime"));
                                    list.add(bean);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = 21;
                if (list != null)
                {
                    msg.obj = list;
                }
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    public void actionNote(final Handler handler, final String jid, final int noteid, final int actiontype, final String actioninfo, final String nickname, final String headline, final String vsjid, final int notetype)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("ActionNote?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&noteid=");
        buffer.append(noteid);
        buffer.append("&actiontype=");
        buffer.append(actiontype);
        buffer.append("&actioninfo=");
        buffer.append(PGUtil.encodeUTF8(actioninfo));
        buffer.append("&nickname=");
        buffer.append(PGUtil.encodeUTF8(nickname));
        buffer.append("&headline=");
        buffer.append(PGUtil.encodeUTF8(headline));
        buffer.append("&vsjid=");
        buffer.append(vsjid);
        buffer.append("&notetype=");
        buffer.append(notetype);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }
                int resultCode = 2;
                int actiontype = 2;
                int num = 0;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("resultcode"))
                        {
                            resultCode = obj.getInt("resultcode");
                        }
                        if (obj.has("noteid"))
                        {
                            obj.getInt("noteid");
                        }
                        if (obj.has("num"))
                        {
                            num = obj.getInt("num");
                        }
                        if (obj.has("actiontype"))
                        {
                            actiontype = obj.getInt("actiontype");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = 26;
                msg.arg1 = resultCode;
                msg.arg2 = num;
                msg.obj = actiontype;
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    public void getCollectList(final Handler handler, final int collectid, final String jid)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");
        buffer.append("Collecting");
        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                Log.i("HttpManager", "----------->result:" + result);
                ArrayList<Note> list = new ArrayList<Note>();
                int subtype = 0;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.has("subtype"))
                        {
                            subtype = jsonObj.getInt("subtype");
                        }
                        if (subtype == 2)
                        {
                            JSONArray qlist = jsonObj.getJSONArray("relist");
                            if (qlist != null && qlist.length() > 0)
                            {
                                for (int i = 0; i < qlist.length(); i++)
                                {
                                    JSONObject ject = qlist.getJSONObject(i);
                                    if (ject != null)
                                    {
                                        Note note = new Note();
                                        note.setNoteId(ject.getInt("noteid"));
                                        note.setNotePath("");
                                        note.setNoteType(ject.getInt("notetype"));
                                        note.setNoteTitle(ject.getString("headline"));
                                        note.setNoteAuthorId(ject.getString("jid"));
                                        note.setNoteAuthor(ject.getString("nickname"));
                                        note.setCollectId(ject.getInt("collectionid"));
                                        if (ject.has("notetype"))
                                        {
                                            note.setNoteType(ject.getInt("notetype"));
                                        }
                                        if (ject.has("aspectratio"))
                                        {
                                            note.setAspectratio((float) ject.getDouble("aspectratio"));
                                        }
                                        if (ject.has("url"))
                                        {
                                            note.setNailPath(ject.getString("url"));
                                        }
                                        if (ject.has("faceurl"))
                                        {
                                            note.setNoteAuthorPhoto(ject.getString("faceurl"));
                                        }
                                        list.add(note);
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 44;
                msg.obj = list;
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mMethod = "POST";
        rw.mUrl = buffer.toString();
        rw.mParamWraper = new ParamWraper()
        {
            @Override
            public void writeParam(OutputStream out)
            {
                try
                {
                    JSONObject obj = new JSONObject();
                    obj.put("subtype", 2);
                    obj.put("collectionid", collectid);
                    obj.put("jid", PGUtil.checkJid(jid));
                    out.write(obj.toString().getBytes("UTF-8"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        };

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                Log.i("HttpManager", "----------code:" + code);
                if (code != 0)
                {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

}
