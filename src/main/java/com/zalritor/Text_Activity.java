/*
 * Lets the user type a line of text and style it before leaving the screen. Every edit in the
 * input field is copied into mainTextView, which then takes the chosen font, solid colour,
 * gradient shader, shadow and alpha. Each of the five toolbar views plays the same buttonAnimation
 * and records its choice in selectedPanel. When the animation ends, onAnimationEnd either slides
 * up the matching tool panel or, for the next button, finishes through showAdThenFinish. Back
 * closes an open panel first, and an interstitial held in HomeScreenActivity may be shown before
 * the result is returned.
 */
package com.zalritor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.front_page.HomeScreenActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is its own animation listener and handles both colour lists: onColorClick reads
 * colorValues and swaps the palette, while onColorSelect reads whatever paletteValues currently
 * holds.
 */
public class Text_Activity extends AppCompatActivity implements Animation.AnimationListener, OnColorClickListener, OnColorSelectListener {
    private RecyclerView gradientRecycler;
    /**
     * Static and filled in the static initialiser below, so every instance shares one list; the
     * font grid adapter and the font click handler both index into it by position.
     */
    static String[] fontFiles;
    /**
     * Base colours loaded from R.array.color in onCreate; the same position also picks the palette
     * in paletteArrayResIds.
     */
    private int[] colorValues;
    /**
     * The palette shown in the second list, replaced on every onColorClick; it starts as the first
     * palette in onCreate.
     */
    private int[] paletteValues;
    /**
     * Never assigned here; it is only passed on to the down methods, which ignore their View
     * argument.
     */
    private View rootView;
    /**
     * One shared Animation object with this activity as its listener, so whichever view last
     * started it decides what onAnimationEnd does through selectedPanel.
     */
    private Animation buttonAnimation;
    /**
     * Kept as a field so onColorClick can smooth-scroll the palette list back to its start after
     * swapping its colours.
     */
    LinearLayoutManager paletteLayoutManager;
    LinearLayout fontLayout, colorLayout, gradientLayout, shadowLayout;
    LinearLayout panelOne, panelTwo, panelThree, panelFour;
    TextView nextButton;
    ImageView autoChangeButton, randomButton, pickerButton;
    EditText changeTextField;
    ColorPickerSeekBar colorSeekBar;
    /**
     * Set by the toolbar click handlers just after they start buttonAnimation: 1 to 4 pick a
     * panel, 5 means the next button, and 0 means no action when the animation ends. The value is
     * read later, in onAnimationEnd.
     */
    private int selectedPanel;
    /**
     * Static, so each onCreate points it at the newest layout's text view; every styling handler
     * in this class writes to it.
     */
    public static TextView mainTextView;
    SeekBar radiusSeekBar, shadowXSeekBar, shadowYSeekBar, alphaSeekBar;
    /**
     * Shadow state reapplied in full on each setShadowLayer call; all three start at 0, and a zero
     * radius draws no shadow.
     */
    int shadowX, shadowY, shadowRadius;
    /**
     * Starting colour for the shadow picker dialog; it stays 0 until the first OK in that dialog.
     */
    int previousShadowColor;
    AmbilWarnaDialog colorPickerDialog;
    private ColorAdapter colorAdapter;
    private ColorPickerAdapter paletteAdapter;

    /**
     * Twenty-two hex colours that are both the gradient grid's data and the colour source for
     * applyGradient and the random gradient button, so the grid positions match the cases in
     * applyGradient.
     */
    String gradientColorHexes[] = {
            "#3F51B5",
            "#FF4081",
            "#000000",
            "#FFFF00",
            "#FF4500",
            "#FF00FF",
            "#DC143C",
            "#C71585",
            "#BA55D3",
            "#000080",
            "#006400",
            "#00BFFF",
            "#191970",
            "#8B4513",
            "#F0DC82",
            "#FF007F",
            "#DE5D83",
            "#FF9966",
            "#7FFFD4",
            "#008B8B",
            "#872657",
            "#FF1C00"
    };

    int colorResIds[] = {
            R.color.Aqua,
            R.color.Aquamarine,
            R.color.YellowGreen,
            R.color.Brown,
            R.color.Black,
            R.color.Blue,
            R.color.BurlyWood,
            R.color.CadetBlue,
            R.color.Chartreuse,
            R.color.Crimson,
            R.color.Chocolate,
            R.color.Coral,
            R.color.CornflowerBlue,
            R.color.DarkCyan,
            R.color.DarkGreen,
            R.color.YellowGreen,
            R.color.Yellow,
            R.color.GreenYellow,
            R.color.Khaki,
            R.color.FireBrick,
            R.color.ForestGreen,
            R.color.Fuchsia,
            R.color.Gold,
            R.color.Goldenrod,
            R.color.Gray,
            R.color.Green,
            R.color.HotPink,
            R.color.IndianRed,
            R.color.Indigo
    };

    /**
     * Nineteen palette array resources. The base colour at position n in colorValues loads entry n
     * here, so the two lists are paired by index.
     */
    int paletteArrayResIds[] = {
            R.array.color_Grey,
            R.array.color_red,
            R.array.color_Pink,
            R.array.color_Purple,
            R.array.color_DeepPurple,
            R.array.color_Indigo,
            R.array.color_Blue,
            R.array.color_LightBlue,
            R.array.color_Cyan,
            R.array.color_Teal,
            R.array.color_Green,
            R.array.color_LightGreen,
            R.array.color_Lime,
            R.array.color_Yellow,
            R.array.color_Amber,
            R.array.color_Orange,
            R.array.color_DeepOrange,
            R.array.color_Brown,
            R.array.color_BlueGrey
    };

    static {
        // Names of files under the assets fonts/ folder; onCreate and the font click handler
        // prepend "fonts/" before loading them with Typeface.createFromAsset.
        fontFiles = new String[]{
                "moon.otf",
                "Adler.ttf",
                "arabella.ttf",
                "Windsong.ttf",
                "Sail.ttf",
                "Arizonia-Regular.ttf",
                "arabella.ttf",
                "SEASRN.ttf",
                "brushscriptstd.ttf",
                "earwigfactoryrg.ttf",
                "GoodDog.ttf",
                "If.ttf",
                "Sickness.ttf",
                "forte.ttf",
                "glazkrak.ttf",
                "gladifilthefte.ttf",
                "punk_kid.ttf",
                "immortal.ttf",
                "BRICK.TTF",
                "MetalMacabre.ttf",
                "chant.ttf",
                "lithos.ttf",
                "Sniglet-ExtraBold.ttf",
                "modeschrift.ttf",
                "lvnm.ttf",
                "rumburak.ttf",
                "trajanpro.ttf",
                "rundkursiv.ttf",
                "barbatrick.ttf",
                "Quikhand.ttf",
                "still time.ttf",
                "njnaruto.ttf",
                "blacker.text-regular.ttf"
        };
    }

    /**
     * Plays the down animation and hides panelTwo; down3, down4 and downn do the same for their
     * own panels, and onBackPressed relies on all four to close whichever panel is open.
     */
    public void down2(View view) {
        panelTwo.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
        panelTwo.setVisibility(View.GONE);
    }

    public void down3(View view) {
        panelThree.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
        panelThree.setVisibility(View.GONE);
    }

    public void down4(View view) {
        panelFour.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
        panelFour.setVisibility(View.GONE);
    }

    public void downn(View view) {
        panelOne.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
        panelOne.setVisibility(View.GONE);
    }

    /**
     * Shows panelOne with the up animation, the same step onAnimationEnd takes for selectedPanel
     * 1.
     */
    public void up(View view) {
        panelOne.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up));
        panelOne.setVisibility(View.VISIBLE);
    }


    @Override
    public void onColorClick(View view, int pos) {
        // The tapped item's view is cast to LinearLayout, then flashed and tinted as the current
        // choice.
        LinearLayout background = (LinearLayout) view;
        // A zero here stops the shared animation's end callback from reopening a panel or
        // finishing the screen.
        selectedPanel = 0;
        background.startAnimation(buttonAnimation);
        background.setBackgroundColor(Color.CYAN);
        // Each character is wrapped in its own ForegroundColorSpan of the chosen colour; for "Hi",
        // that gives two one-character spans, both using colorValues[pos].
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String textMain = mainTextView.getText().toString();
        for (int i = 0; i < textMain.length(); i++) {
            SpannableString colorSpan = new SpannableString(String.valueOf(textMain.charAt(i)));
            colorSpan.setSpan(new ForegroundColorSpan(colorValues[pos]), 0, 1, 0);
            spannable.append(colorSpan);
        }
        mainTextView.setText(spannable, null);
        // The shader is removed so that the span colours show instead of a gradient from
        // applyGradient or the random button.
        mainTextView.getPaint().setShader(null);
        mainTextView.invalidate();
        colorAdapter.notifyDataSetChanged();

        // The same pos that chose the base colour loads the matching palette, and the palette
        // adapter is handed the new array before it is told to redraw.
        paletteValues = getResources().getIntArray(paletteArrayResIds[pos]);
        paletteAdapter.setColors(paletteValues);
        paletteAdapter.notifyDataSetChanged();

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            // Snap the target item to the start of the list
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The target is position 0, so after a swap the new palette is shown from its first
        // swatch.
        smoothScroller.setTargetPosition(0);
        paletteLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onColorSelect(View view, int pos) {
        // Works like onColorClick but takes its colour from paletteValues, which holds the palette
        // loaded by the last base-colour tap, or the first palette if none has been tapped yet.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String textMain = mainTextView.getText().toString();
        for (int i = 0; i < textMain.length(); i++) {
            SpannableString colorSpan = new SpannableString(String.valueOf(textMain.charAt(i)));
            colorSpan.setSpan(new ForegroundColorSpan(paletteValues[pos]), 0, 1, 0);
            spannable.append(colorSpan);
        }
        mainTextView.setText(spannable, null);
        // Clearing the shader lets the new span colour show over any earlier gradient.
        mainTextView.getPaint().setShader(null);
        mainTextView.invalidate();

        paletteAdapter.notifyDataSetChanged();
        gradientRecycler.invalidate();
    }

    /**
     * Sets a vertical two-colour LinearGradient on the text paint for a gradient grid position.
     * The gradient runs from y 0 to y 50 with MIRROR tiling, so taller text sees the colours
     * reflect back every 50 pixels. Positions 1 to 10 pair hex entries 2p-1 and 2p, position 11
     * pairs the last entry with the first, and 12 to 21 pair p-11 with p-1. For example, position
     * 12 uses gradientColorHexes[1] and gradientColorHexes[11].
     */
    public void applyGradient(int position) {
        LinearGradient gradient;
        switch (position) {
            case 0:
                // Position 0 is the only case that uses Color constants rather than entries from
                // gradientColorHexes.
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.DKGRAY, Color.CYAN},
                        new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 1:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[1]),
                        Color.parseColor(gradientColorHexes[2])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 2:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[3]),
                        Color.parseColor(gradientColorHexes[4])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 3:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[5]),
                        Color.parseColor(gradientColorHexes[6])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                // Cases 3, 17 and 21 set the layer type and shader inside the case and return,
                // which has the same effect as breaking to the shared lines at the end.
                mainTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mainTextView.getPaint().setShader(gradient);
                return;

            case 4:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[7]),
                        Color.parseColor(gradientColorHexes[8])}, new float[]{0, 1}, Shader.TileMode.MIRROR);

                break;
            case 5:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[9]),
                        Color.parseColor(gradientColorHexes[10])}, new float[]{0, 1}, Shader.TileMode.MIRROR);

                break;
            case 6:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[11]),
                        Color.parseColor(gradientColorHexes[12])}, new float[]{0, 1}, Shader.TileMode.MIRROR);

                break;
            case 7:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[13]),
                        Color.parseColor(gradientColorHexes[14])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;

            case 8:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[15]),
                        Color.parseColor(gradientColorHexes[16])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;

            case 9:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[17]),
                        Color.parseColor(gradientColorHexes[18])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 10:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[19]),
                        Color.parseColor(gradientColorHexes[20])}, new float[]{0, 1}, Shader.TileMode.MIRROR);

                break;
            case 11:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[21]),
                        Color.parseColor(gradientColorHexes[0])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 12:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[1]),
                        Color.parseColor(gradientColorHexes[11])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 13:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[2]),
                        Color.parseColor(gradientColorHexes[12])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 14:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[3]),
                        Color.parseColor(gradientColorHexes[13])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 15:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[4]),
                        Color.parseColor(gradientColorHexes[14])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 16:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[5]),
                        Color.parseColor(gradientColorHexes[15])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 17:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[6]),
                        Color.parseColor(gradientColorHexes[16])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                mainTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mainTextView.getPaint().setShader(gradient);
                return;
            case 18:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[7]),
                        Color.parseColor(gradientColorHexes[17])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 19:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[8]),
                        Color.parseColor(gradientColorHexes[18])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;

            case 20:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[9]),
                        Color.parseColor(gradientColorHexes[19])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                break;
            case 21:
                gradient = new LinearGradient(0, 0, 0, 50, new int[]{Color.parseColor(gradientColorHexes[10]),
                        Color.parseColor(gradientColorHexes[20])}, new float[]{0, 1}, Shader.TileMode.MIRROR);
                mainTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mainTextView.getPaint().setShader(gradient);
                return;
            // Positions outside 0 to 21 return without touching the text; the grid has 22 items,
            // so each of its positions has a case.
            default:
                return;
        }
        // Every case that breaks reaches these two lines: the view switches to a software layer,
        // then the paint gets the shader.
        mainTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mainTextView.getPaint().setShader(gradient);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // buttonAnimation is one shared instance, so this callback fires for every view that runs
        // it, including the auto-change and picker buttons and the colour items. Those set
        // selectedPanel to 0, which matches no case, so their end repeats no earlier action.
        switch (selectedPanel) {
            // Cases 1 to 4 open the panel whose toolbar view was tapped, using the up animation,
            // after that view's button animation has finished.
            case 1:
                panelOne.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up));
                panelOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                panelTwo.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up));
                panelTwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                panelThree.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up));
                panelThree.setVisibility(View.VISIBLE);
                break;
            case 4:
                panelFour.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up));
                panelFour.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Both texts must be non-empty. The watcher keeps them in step, so an empty field
                // shows a toast and stays on the screen.
                if (!mainTextView.getText().toString().isEmpty() && !changeTextField.getText().toString().isEmpty()) {
                    showAdThenFinish();
                } else {
                    Toast.makeText(this, "Please Enter Something", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        // Only the first visible panel, checked in the order one to four, is closed per back
        // press; the activity's default back handling runs only when all four are hidden.
        if (panelOne.getVisibility() == View.VISIBLE) {
            downn(rootView);
        } else if (panelTwo.getVisibility() == View.VISIBLE) {
            down2(rootView);
        } else if (panelThree.getVisibility() == View.VISIBLE) {
            down3(rootView);
        } else if (panelFour.getVisibility() == View.VISIBLE) {
            down4(rootView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The shadow colour starts as black. It is replaced by the picker's OK and by the colour seek
     * bar, and reset to black when the colour seek bar finds a zero in the shadow state.
     */
    int shadowColor = Color.BLACK;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is inflated into a
        // window that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.device_id))
                .build();
        mAdView.loadAd(adRequest);
        // The ad request is still sent, but without a network the ad view is removed from the
        // layout.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }
        // This exit finishes without setResult, so the caller receives RESULT_CANCELED and no
        // "text" extra.
        findViewById(R.id.edb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fontLayout = findViewById(R.id.fontlayout);
        colorLayout = findViewById(R.id.colorlayout);
        gradientLayout = findViewById(R.id.gradientlayout);
        shadowLayout = findViewById(R.id.shadow_layout);
        panelOne = findViewById(R.id.one);
        panelTwo = findViewById(R.id.two);
        panelThree = findViewById(R.id.three);
        panelFour = findViewById(R.id.four);
        nextButton = findViewById(R.id.next);
        changeTextField = findViewById(R.id.changetext);
        changeTextField.requestFocus();
        mainTextView = findViewById(R.id.maintext);
        // The text starts in the first font of fontFiles, matching position 0 of the font grid.
        mainTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
        changeTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole field is copied as a plain String on each change, which drops any
                // per-character colour spans; a shader already on the paint stays.
                mainTextView.setText(changeTextField.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        RecyclerView fontRecycle = findViewById(R.id.recycle);
        gradientRecycler = findViewById(R.id.recycle2);
        randomButton = findViewById(R.id.random);
        autoChangeButton = findViewById(R.id.autochange);
        pickerButton = findViewById(R.id.picker2);
        RecyclerView colorRecyclerView = findViewById(R.id.recyclerView1);
        RecyclerView paletteRecyclerView = findViewById(R.id.recyclerView2);
        colorSeekBar = findViewById(R.id.sc);
        radiusSeekBar = findViewById(R.id.radius);
        shadowXSeekBar = findViewById(R.id.x);
        shadowYSeekBar = findViewById(R.id.y);


        colorValues = getResources().getIntArray(R.array.color);
        // The palette list first shows the first palette, before any base colour is tapped.
        paletteValues = getResources().getIntArray(paletteArrayResIds[0]);

        colorRecyclerView.setLayoutManager(
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        paletteLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);

        paletteRecyclerView.setLayoutManager(paletteLayoutManager);

        // The activity is passed to both colour adapters, which is how taps in the two lists reach
        // this class.
        colorAdapter = new ColorAdapter(this, this, colorValues);
        paletteAdapter = new ColorPickerAdapter(this, this, paletteValues);
        colorRecyclerView.setAdapter(colorAdapter);
        paletteRecyclerView.setAdapter(paletteAdapter);

        StyleListAdapter listAdapter = new StyleListAdapter(getApplicationContext(), fontFiles, true);
        RecyclerView.LayoutManager fontLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // The vertical manager built on the line above is replaced at once, so the font grid lays
        // out in three columns.
        fontLayoutManager = new GridLayoutManager(this, 3);
        fontRecycle.setLayoutManager(fontLayoutManager);
        fontRecycle.setItemAnimator(new DefaultItemAnimator());
        fontRecycle.setAdapter(listAdapter);
        listAdapter.setListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes fontFiles directly, so the grid's item order must
                // match the array's order.
                mainTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
            }
        });
        StyleListAdapter adapter = new StyleListAdapter(getApplicationContext(), gradientColorHexes, false);
        RecyclerView.LayoutManager gradientLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // The gradient grid also uses three columns, and its positions go straight to
        // applyGradient.
        gradientLayoutManager = new GridLayoutManager(this, 3);
        gradientRecycler.setLayoutManager(gradientLayoutManager);
        gradientRecycler.setItemAnimator(new DefaultItemAnimator());
        gradientRecycler.setAdapter(adapter);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Text_Activity.this.applyGradient(position);
            }
        });
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonsanim);
        // Registering the listener once is enough, because every toolbar view and button reuses
        // this one Animation object.
        buttonAnimation.setAnimationListener(this);

        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other toolbar views' animations are cleared so that only this view runs the
                // shared animation.
                colorLayout.clearAnimation();
                gradientLayout.clearAnimation();
                shadowLayout.clearAnimation();
                nextButton.clearAnimation();
                fontLayout.startAnimation(buttonAnimation);
                // Setting the choice after startAnimation still works, because the end callback
                // runs on a later frame, after this handler returns.
                selectedPanel = 1;
            }
        });

        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontLayout.clearAnimation();
                gradientLayout.clearAnimation();
                shadowLayout.clearAnimation();
                nextButton.clearAnimation();
                colorLayout.startAnimation(buttonAnimation);
                selectedPanel = 2;
            }
        });

        gradientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorLayout.clearAnimation();
                fontLayout.clearAnimation();
                shadowLayout.clearAnimation();
                nextButton.clearAnimation();
                gradientLayout.startAnimation(buttonAnimation);
                selectedPanel = 3;
            }
        });

        shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.clearAnimation();
                gradientLayout.clearAnimation();
                fontLayout.clearAnimation();
                nextButton.clearAnimation();
                shadowLayout.startAnimation(buttonAnimation);
                selectedPanel = 4;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorLayout.clearAnimation();
                gradientLayout.clearAnimation();
                fontLayout.clearAnimation();
                shadowLayout.clearAnimation();
                nextButton.startAnimation(buttonAnimation);
                selectedPanel = 5;
            }
        });
        alphaSeekBar = findViewById(R.id.alpha);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Alpha is progress divided by the bar's maximum; with a maximum of 100, progress
                // 25 gives an alpha of 0.25.
                float alpha = ((float) i / (float) (seekBar.getMax()));
                mainTextView.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        autoChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPanel = 0;
                v.startAnimation(buttonAnimation);
                Random rand = new Random();
                // The two indices are drawn independently and may be equal, which gives a single
                // flat colour; for example, n1 = n2 = 4 uses gradientColorHexes[4] at both ends.
                int n1 = rand.nextInt(gradientColorHexes.length);
                int n2 = rand.nextInt(gradientColorHexes.length);
                LinearGradient gradientToSet;
                int[] i = {Color.parseColor(Text_Activity.this.gradientColorHexes[n1]),
                        Color.parseColor(Text_Activity.this.gradientColorHexes[n2])};
                float[] f = {0, 1};
                rand.nextInt(3);
                // The gradient has the same 50-pixel mirrored geometry as applyGradient. Unlike
                // that method, this handler invalidates the view itself.
                gradientToSet = new LinearGradient(0, 0, 0, 50, i, f, Shader.TileMode.MIRROR);
                mainTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mainTextView.getPaint().setShader(gradientToSet);
                mainTextView.invalidate();
            }
        });
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPanel = 0;
                v.startAnimation(buttonAnimation);
                // The dialog opens on previousShadowColor, not on the current shadow colour.
                colorPickerDialog = new AmbilWarnaDialog(Text_Activity.this, previousShadowColor,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {
                            }

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                // The colour that was current before this pick moves into
                                // previousShadowColor. For example, starting from black and
                                // picking a new colour, the next time the dialog opens it starts
                                // on black.
                                previousShadowColor = shadowColor;
                                shadowColor = color;
                                // The shadow is reapplied with the current radius and offsets, so
                                // it stays invisible until the radius is above zero.
                                mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                            }

                        });
                colorPickerDialog.show();
                // The filter multiplies each colour channel by zero and adds full intensity, so
                // the dialog background draws white while its alpha is kept.
                colorPickerDialog.getDialog().getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));

            }
        });
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw progress value becomes the blur radius; at progress 0 the shadow
                // disappears.
                shadowRadius = i;
                mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onColorChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A value from the bar is used only when the colour, both offsets and the radius
                // are all non-zero. Otherwise this call only installs a default shadow of radius
                // 1, black, offset 2 by 2, and ignores the bar. For example, at start-up the first
                // move sets the defaults, and the next move takes the bar's colour. A centred
                // offset bar, which gives offset 0, also triggers the reset.
                if (shadowColor != 0 && shadowX != 0 && shadowY != 0 && shadowRadius != 0) {
                    mainTextView.getPaint().setShader(null);
                    shadowColor = progress;
                } else {
                    shadowRadius = 1;
                    shadowColor = Color.BLACK;
                    shadowX = 2;
                    shadowY = 2;
                }
                mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Moving either offset bar removes any gradient shader before the shadow is
                // redrawn.
                mainTextView.getPaint().setShader(null);
                // Progress 10 is the centre, lower values give a negative offset
                shadowX = i;
                // Progress 10 to 20 maps to offsets 0 to 10; 9 down to 3 map to -1 to -7, and 2, 1
                // and 0 map to -9, -10 and -11.
                if (i == 10) {
                    shadowX = 0;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 11) {
                    shadowX = 1;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 12) {
                    shadowX = 2;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 13) {
                    shadowX = 3;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 14) {
                    shadowX = 4;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 15) {
                    shadowX = 5;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 16) {
                    shadowX = 6;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 17) {
                    shadowX = 7;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 18) {
                    shadowX = 8;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 19) {
                    shadowX = 9;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 20) {
                    shadowX = 10;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 9) {
                    shadowX = -1;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 8) {
                    shadowX = -2;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 7) {
                    shadowX = -3;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 6) {
                    shadowX = -4;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 5) {
                    shadowX = -5;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 4) {
                    shadowX = -6;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 3) {
                    shadowX = -7;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 3) {
                    shadowX = -8;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 2) {
                    shadowX = -9;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 1) {
                    shadowX = -10;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 0) {
                    shadowX = -11;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else {
                    // Progress above 20 reaches this branch, which keeps the raw progress assigned
                    // just before the chain.
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The Y offset uses the same mapping as the X bar and also clears the shader
                // first.
                mainTextView.getPaint().setShader(null);
                // Progress 10 is the centre, lower values give a negative offset
                shadowY = i;
                if (i == 10) {
                    shadowY = 0;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 11) {
                    shadowY = 1;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 12) {
                    shadowY = 2;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 13) {
                    shadowY = 3;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 14) {
                    shadowY = 4;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 15) {
                    shadowY = 5;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 16) {
                    shadowY = 6;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 17) {
                    shadowY = 7;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 18) {
                    shadowY = 8;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 19) {
                    shadowY = 9;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 20) {
                    shadowY = 10;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 9) {
                    shadowY = -1;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 8) {
                    shadowY = -2;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 7) {
                    shadowY = -3;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 6) {
                    shadowY = -4;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 5) {
                    shadowY = -5;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 4) {
                    shadowY = -6;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 3) {
                    shadowY = -7;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 3) {
                    shadowY = -8;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 2) {
                    shadowY = -9;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 1) {
                    shadowY = -10;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else if (i == 0) {
                    shadowY = -11;
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else {
                    // As on the X bar, progress outside the mapped range keeps the raw value
                    // assigned above.
                    mainTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showAdThenFinish() {

        // The listener is attached whenever an interstitial exists, so if one is shown, the screen
        // closes only after the ad is dismissed.
        if (HomeScreenActivity.interstitialAd != null) {
            HomeScreenActivity.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    HomeScreenActivity.adShownCount++;
                    HomeScreenActivity.adTimer.start();
                    // After closing, the count and timer in HomeScreenActivity are updated and the
                    // next interstitial is requested before the result is returned.
                    AdRequest adr = new AdRequest.Builder().addTestDevice(getString(R.string.device_id)).build();
                    HomeScreenActivity.interstitialAd.loadAd(adr);
                    finishWithText();
                }
            });
        }

        // An interstitial is offered either before the timer has finished when none has been
        // shown, or after it has finished when at least one has. For example, with count 0 and
        // timer running it is offered; with count 1 it is offered only once repeatAds is true.
        // Any other combination finishes at once. Both values live in HomeScreenActivity.
        if ((!HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount == 0) || (HomeScreenActivity.repeatAds && HomeScreenActivity.adShownCount > 0)) {
            // With no interstitial object, or one that has not finished loading, the screen
            // finishes at once instead of waiting for an ad.
            if (HomeScreenActivity.interstitialAd == null) {
                finishWithText();
                return;
            }
            if (HomeScreenActivity.interstitialAd.isLoaded()) {
                HomeScreenActivity.interstitialAd.show();
            } else {
                finishWithText();
            }
        } else {
            finishWithText();
        }
    }

    private void finishWithText() {
        String maintxt = mainTextView.getText().toString();
        Intent data = new Intent();
        // The extra "text" holds a boolean that says whether the styled text is non-empty, not the
        // text itself; on the path from the next button it is true, because onAnimationEnd checks
        // for empty text before getting here.
        data.putExtra("text", maintxt != null && !maintxt.isEmpty());
        setResult(RESULT_OK, data);
        // RESULT_OK is set before finish, so the caller can tell this path from the plain exit
        // button, which sets no result.
        finish();
    }
}
