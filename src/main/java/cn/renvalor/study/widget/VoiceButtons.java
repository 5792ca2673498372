/*
 * Shows voice clips as tappable buttons labelled with their duration, and plays them through one
 * MediaPlayer shared by every instance. Binding a row with no known length starts a background
 * VoiceLengthTask for its url, and other rows asking for the same url join that task, which later
 * rebinds each viewer still alive. Measured lengths go into a 50-slot ring cache that every new
 * VoiceWrapper reads in its constructor. Tapping a row starts or stops its clip, marks an unread
 * Voice as read on the server, and rebinds the row.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.common.Voice;

import com.andframe.AndFrame;
import com.andframe.activity.AfActivity;
import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.task.HandlerTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Receives row clicks because initView registers it with the bound items viewer.
 */
public class VoiceButtons extends FrameLayout implements AdapterView.OnItemClickListener, LifecycleObserver {

    /**
     * Filled by ViewBinder.doBind in initView, which needs the layout inflated first.
     */
    @BindViewModule
    private ItemsViewer<?> mItemsViewer;
    private VoiceButtonAdapter mAdapter;
    /**
     * Static, so one manager and one player serve every VoiceButtons. The first instance outside
     * the layout editor creates it, and the editor never does, which is why onBinding null-checks
     * it.
     */
    private static MediaManager mManager;

    public VoiceButtons(Context context) {
        this(context, null);
    }

    public VoiceButtons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        if(!isInEditMode() && mManager == null){
            mManager = new MediaManager();
        }
        // Attaching to this FrameLayout puts the row list under it before binding looks up its
        // views.
        LayoutInflater.from(context).inflate(R.layout.view_voice_buttons, this,true);
        ViewBinder.doBind(this, new ViewerWrapper(this));

        mItemsViewer.setOnItemClickListener(this);
        mItemsViewer.setDivisionEnable(false);
        mItemsViewer.setAdapter(mAdapter = new VoiceButtonAdapter());

        // In the layout editor this shows one sample row of 2'17" and, at random, a second row of
        // 17"; their empty url takes the label from these assignments.
        if(isInEditMode()){
            VoiceWrapper vw = new VoiceWrapper("");
            vw.length = "2'17\"";
            mAdapter.add(vw);
            if(new Random().nextBoolean()){
                VoiceWrapper vw2 = new VoiceWrapper("");
                vw2.length = "17\"";
                mAdapter.add(vw2);
            }
        }
    }

    public void addVoice(Voice voice){
        mAdapter.add(new VoiceWrapper(voice));
    }

    public void setVoices(Voice... voices){
        setVoices(Arrays.asList(voices));
    }

    /**
     * Replaces the adapter contents with one wrapper per Voice, and each wrapper picks up any
     * cached length as it is built.
     */
    public void setVoices(List<Voice> voices){
        mAdapter.set(AndFrame.query(voices)
                .map(VoiceWrapper::new)
                .toList());
    }

    /**
     * Returns the urls of the rows in adapter order.
     */
    public List<String> getVoices(){
        return $.query(mAdapter).map(v->v.url).toList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any exception from here on, such as play failing in setDataSource or prepare, lands
            // in the catch. There the row's length label shows the message in debug builds and a
            // fixed failure text otherwise.
            VoiceWrapper voice = mAdapter.get(position);
            mManager.play(this, voice);
            // IsReaded is set locally at once, so the unread marker hides on the rebind below
            // without waiting for the server call posted in the background.
            if(!voice.voice.IsReaded){
                mAdapter.get(position).voice.IsReaded = true;
                $.task().builder(this)
                        .working(()->$.requireBody($.service3.postVoiceReadStatus(voice.voice.Id).execute()).parser())
                        .post();
            }
            // Rebinds only the visible views of this wrapper, so the speaking or idle drawable
            // follows the new player state.
            mAdapter.update(position);
        }catch (Exception e){
            mAdapter.get(position).length =
                App.app().isDebug()?e.getMessage():"播放失败";
            mAdapter.update(position);
        }
    }

    /**
     * Measures a clip's duration off the UI thread by preparing a separate MediaPlayer, then in
     * onHandle pushes the result to each viewer that asked for it.
     */
    public static class VoiceLengthTask extends HandlerTask implements MediaPlayer.OnPreparedListener{

        /**
         * Tasks currently registered, keyed by url and guarded by locking the map itself. The
         * constructor adds an entry and the end of onHandle removes it.
         */
        static final ArrayMap<String, VoiceLengthTask> tasks = new ArrayMap<>();

        private final VoiceWrapper mVoice;
        /**
         * Viewers waiting for this url, held weakly so rows that are gone are not kept alive while
         * the clip prepares. Guarded by its own lock.
         */
        private final List<WeakReference<VoiceButtonViewer>> mWeakViewer = new ArrayList<>();

        VoiceLengthTask(VoiceWrapper voice, VoiceButtonViewer viewer){
            mVoice = voice;
            synchronized (tasks){
                tasks.put(voice.url, this);
            }
            synchronized (mWeakViewer){
                mWeakViewer.add(new WeakReference<>(viewer));
            }
        }

        /**
         * Example: two rows bound for the same url before measuring ends. The first call creates
         * and posts a task, and the second finds it in tasks and only adds its viewer, so the clip
         * is prepared once.
         */
        public static void compute(VoiceButtonViewer viewer, VoiceWrapper wrapper) {
            VoiceLengthTask task;
            synchronized (tasks){
                task = tasks.get(wrapper.url);
            }
            if(task != null){
                task.pickUp(viewer);
            }else {
                AndFrame.task().postTask(new VoiceLengthTask(wrapper, viewer));
            }
        }

        private void pickUp(VoiceButtonViewer viewer){
            synchronized (mWeakViewer){
                mWeakViewer.add(new WeakReference<>(viewer));
            }
        }

        @Override
        protected void onWorking() throws Exception {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setDataSource(mVoice.url);
                mMediaPlayer.prepare();
            } catch (Exception e) {
                mMediaPlayer.release();
                throw e;
            }
        }

        @Override
        protected void onHandle() {
            if (failed()){
                mVoice.length = App.app().isDebug()?mErrors:"解析失败";
            }
            synchronized (mWeakViewer){
                System.out.println("synchronized (mWeakViewer)"+hashCode());
                for (WeakReference<VoiceButtonViewer> ref: mWeakViewer){
                    VoiceButtonViewer viewer = ref.get();
                    if(viewer != null){
                        viewer.onLengthComputed(mVoice);
                    }
                }
                System.out.println("synchronized (mWeakViewer)"+hashCode()+"-end");
            }
            synchronized (tasks){
                tasks.remove(mVoice.url);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mVoice.length = formatTime(mp.getDuration());
            VoiceLengthCache.putVoice(mVoice);
            mp.release();
        }

        /**
         * Turns milliseconds into a label. Above 59000 it gives minutes and seconds: 137000 gives
         * 137 s, so m=2, l=17 and the label is 2'17". Otherwise it gives whole seconds: 59000
         * gives 59" and 800 gives 0".
         */
        static String formatTime(int position){
            if(position > 59000){
                position = position / 1000;
                int m = position / 60;
                int l = position - m * 60;
                return m + "'" + l + "\"";
            }else {
                return (position / 1000) + "\"";
            }
        }
    }

    /**
     * Holds the current wrapper and, weakly, the VoiceButtons that started it. While a clip plays,
     * it observes the hosting AfActivity's lifecycle so that remove runs on destroy.
     */
    static class MediaManager implements MediaPlayer.OnCompletionListener, LifecycleObserver {

        private WeakReference<VoiceButtons> mVoiceButtons;
        private MediaPlayer mPlayer = new MediaPlayer();
        private VoiceWrapper mVoice;

        MediaManager(){
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Refreshes every row of the owning list so its drawable returns to idle, then stops
            // observing and forgets the clip.
            VoiceButtons buttons = mVoiceButtons == null?null:mVoiceButtons.get();
            if(buttons != null){
                buttons.mAdapter.notifyDataSetChanged();
                Context context = buttons.getContext();
                if(context instanceof AfActivity){
                    ((AfActivity)context).getLifecycle().removeObserver(this);
                }
            }
            mVoice = null;
            mVoiceButtons = null;
        }

        public boolean isPlaying(VoiceWrapper voice){
            // True only while the player runs and the url matches the current clip. Because the
            // match is by url, two wrappers for one file both show as playing.
            return mPlayer.isPlaying() && TextUtils.equals(mVoice.url, voice.url);
        }

        void play(VoiceButtons buttons, VoiceWrapper voice) throws Exception {
            // Worked out before stopping. Tapping the clip that is playing gives false, so the
            // code below only stops it, which makes a tap a toggle. Example: with A playing,
            // tapping B stops A and then starts B.
            boolean nextStart = mVoice == null || !mPlayer.isPlaying() || !TextUtils.equals(voice.url, mVoice.url);
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.stop();
                // Called by hand because stop() does not raise completion. It refreshes the old
                // list and clears mVoice.
                onCompletion(mPlayer);
            }
            if (nextStart) {
                mVoice = voice;
                mVoiceButtons = new WeakReference<>(buttons);
                // reset() returns the player to idle so a new data source is allowed. prepare()
                // then loads the clip synchronously on the calling thread.
                mPlayer.reset();
                mPlayer.setDataSource(voice.url);
                mPlayer.prepare();
                mPlayer.start();
                Context context = buttons.getContext();
                if(context instanceof AfActivity){
                    ((AfActivity)context).getLifecycle().addObserver(this);
                }
            }
        }

        /**
         * On activity destroy it halts playback and forgets the clip and list, but keeps the
         * player for later instances because the manager is static.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void remove(){
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.stop();
            }
            mVoice = null;
            mVoiceButtons = null;
        }
    }

    /**
     * Row model. url is the play and cache key, length is the label (null until measured), and
     * voice is absent for wrappers built from a bare url.
     */
    public static class VoiceWrapper {
        String url;
        String length;
        Voice voice;

        public VoiceWrapper(String url){
            this.url = url;
            // A null result makes the row start a measurement when it is bound.
            this.length = VoiceLengthCache.readLength(this);
        }

        public VoiceWrapper(Voice voice){
            this.voice = voice;
            this.url = voice.Url;
            this.length = VoiceLengthCache.readLength(this);
        }

        @Override
        public String toString(){
            return "VoiceWrapper{" +
                    "url='" + url + '\'' +
                    ", length='" + length + '\'' +
                    '}';
        }
    }

    /**
     * Holds up to 50 measured wrappers in a ring. Logical index i lives at voices[(i + curOffset)
     * % 50], and entries 0 to curLength-1 are filled. readLength and putVoice lock the class.
     */
    public static class VoiceLengthCache{
        static final int MAX_CACHE = 50;
        static VoiceWrapper[] voices = new VoiceWrapper[MAX_CACHE];
        static int curOffset = 0, curLength = 0;

        /**
         * Searches the filled slots by url. A hit passes through putOffset before its length is
         * returned, and a miss returns null.
         */
        public synchronized static String readLength(VoiceWrapper voice){
            for (int i=0; i < curLength; i++){
                if(getIndex(i).url.equals(voice.url)){
                    return putOffset(i).length;
                }
            }
            return null;
        }

        /**
         * Example: with A,B,C at offset 0, a hit on B writes B to slot 3, A to B's slot and null
         * to slot 0, then advances the offset by one. Read logically, the order becomes A,C,B.
         */
        private static VoiceWrapper putOffset(int pos){
            VoiceWrapper voice = getIndex(pos);
            if(pos < curLength - 1){
                VoiceWrapper oldest = getIndex(0);
                setIndex(curLength, voice);
                setIndex(pos, oldest);
                if(curLength < MAX_CACHE){
                    setIndex(0, null);
                }
                curOffset = (curOffset + 1) % MAX_CACHE;
            }
            return voice;
        }

        private static void setIndex(int pos, VoiceWrapper voice){
            voices[ (pos + curOffset) % MAX_CACHE] = voice;
        }


        public static VoiceWrapper getIndex(int pos){
            return voices[(pos + curOffset) % MAX_CACHE];
        }

        /**
         * A url already present is replaced in place, and otherwise the wrapper is appended. When
         * all 50 slots are full, the oldest 16 (50/3) are nulled first and curOffset moves past
         * them, so 34 remain before the append.
         */
        public synchronized static void putVoice(VoiceWrapper voice){
            for (int i=0; i < curLength; i++){
                if(getIndex(i).url.equals(voice.url)){
                    setIndex(i, voice);
                    return;
                }
            }
            if(curLength >= MAX_CACHE){
                for (int i=0; i < MAX_CACHE/3; i++){
                    setIndex(i, null);
                    curLength--;
                }
                curOffset = (curOffset + MAX_CACHE/3) % MAX_CACHE;
            }
            setIndex(curLength++, voice);
        }

        public static String string(){
            return Arrays.toString(voices);
        }
    }

    /**
     * Records, for each row View, the position and viewer it was last bound with, so update can
     * rebind one wrapper's views without refreshing the whole list.
     */
    class VoiceButtonAdapter extends ListItemAdapter<VoiceWrapper>{

        ArrayMap<View, AbstractMap.SimpleEntry<Integer, ItemViewer<VoiceWrapper>>> itemTMap = new ArrayMap<>();

        @Override
        public ItemViewer<VoiceWrapper> newItemViewer(int viewType) {
            return new VoiceButtonViewer();
        }

        @Override
        public void bindingItem(View currentView, ItemViewer<VoiceWrapper> itemViewer, int position) {
            // A recycled View replaces its entry, so each View maps to its most recent binding.
            itemTMap.put(currentView, new AbstractMap.SimpleEntry<>(position, itemViewer));
            super.bindingItem(currentView, itemViewer, position);
        }

        void update(int pos){
            update(get(pos));
        }

        void update(VoiceWrapper voice){
            for (Map.Entry<View, AbstractMap.SimpleEntry<Integer, ItemViewer<VoiceWrapper>>> kv : itemTMap.entrySet()){
                int position =  kv.getValue().getKey();
                // Recorded positions beyond the current count, for example after a removal, are
                // skipped. The match is by object identity, and a null voice rebinds every tracked
                // row.
                if(position > -1 && position < getCount()){
                    VoiceWrapper itemv = get(position);
                    if(voice == null || itemv == voice){
                        kv.getValue().getValue().onBinding(kv.getKey(), itemv, position);
                    }
                }
            }
        }
    }

    /**
     * A single row: a duration label with an animated left drawable, an unread marker and a delete
     * button.
     */
    class VoiceButtonViewer extends ListItemViewer<VoiceWrapper>{

        @BindView
        TextView mTextView;

        VoiceButtonViewer(){
            super(R.layout.view_voice_button);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();

            $(R.id.voice_delete).clicked(view->{
                // Deletes the local file named by the Voice url, shows a toast if that fails, and
                // removes the row in either case.
                if(!new File(mModel.voice.Url).delete()){
                    $.toaster().toast("删除语音文件失败");
                }
                mAdapter.remove(mIndex);
            });
        }

        @Override
        public void onBinding(VoiceWrapper model, int index) {
            // The label stays empty until onLengthComputed rebinds the row.
            if(model.length == null){
                VoiceLengthTask.compute(this, model);
                $(R.id.voice_button).text("");
            }else{
                $(R.id.voice_button).text(model.length);
            }

            // mManager is null in the layout editor, so rows there always show the idle drawable.
            if(mManager != null && mManager.isPlaying(model)){
                $(R.id.voice_button).drawableLeft(R.drawable.voicebutton_animlist);
            }else {
                $(R.id.voice_button).drawableLeft(R.drawable.voicebutton_animlist_idle);
            }

            // Both extras need a backing Voice, and delete also needs its url to name an existing
            // local file.
            $(R.id.voice_new).visible(model.voice != null && !model.voice.IsReaded);
            $(R.id.voice_delete).visible(model.voice != null && new File(model.voice.Url).exists());

            // 播放动画
            ((Animatable) mTextView.getCompoundDrawables()[0]).start();
        }

        /**
         * Called from VoiceLengthTask.onHandle. It copies the length onto this row's own model,
         * which can be a different wrapper object for the same url.
         */
        private void onLengthComputed(VoiceWrapper voice){
            // Rebinds only while this row still shows a clip with the same url.
            if(mModel != null && TextUtils.equals(voice.url, mModel.url)){
                mModel.length = voice.length;
                onBinding(mModel, mIndex);
            }
        }

    }
}
