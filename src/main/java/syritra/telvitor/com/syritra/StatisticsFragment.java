/*
 * Shows spending statistics for the current group as a ring chart drawn above a list of amounts
 * per person or per category. onCreate finds the span of entry dates and registers for model
 * changes. Every rebuild goes through updateChart, which builds a ChartQuery from the mode, dates
 * and selected people, then feeds the result to the TotalPieChartDecoration and, once the view
 * exists, to the list sections. Change notifications and setMode rebuild with the last query's
 * filters, while a result from ExpenditureFilterActivity brings new ones. The chart grows in with
 * an animation that waits until the fragment is resumed.
 */
package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.groupedlist.ButtonItem;
import app.groupedlist.GroupedListFragment;
import app.groupedlist.GroupedListSection;
import app.groupedlist.SectionFactory;
import app.groupedlist.ui.util.ComponentUtils;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.ResultListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StatisticsFragment extends GroupedListFragment
        implements ResultListener {

    Group group;
    private List<Person> persons;
    /**
     * The last query built by updateChart; its dates and selected people are reused as the filters
     * for the next rebuild.
     */
    ChartQuery chart;
    /**
     * Earliest and latest dated entry found in onCreate, or both the same current time when no
     * entry has a date.
     */
    Date startDate, endDate;

    private GroupedListSection itemsAdapter, noCategorySection;
    /**
     * updateChart writes the currency and the amount into this row whenever getView() is non-null,
     * so it must be set by then.
     */
    CurrencyAmountRow noCategoryRow;
    TotalPieChartDecoration pieChart;

    private ChartQuery.Type mode = ChartQuery.Type.Persons;
    /**
     * animationPending starts true so the first onResume plays the grow-in animation. visible is
     * true only between onResume and onPause.
     */
    private boolean animationPending = true, visible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = GroupsCenter.getInstance().getCurrentGroup();
        // This is a snapshot taken once. Name and initials lookups, and the resolution of filter
        // ids in updateChart, search this list rather than the live group.
        persons = group.getObjects(Person.class);

        endDate = startDate = null;
        // Entries whose date is null are left out of the span.
        for (ExpenseEntry entry : group.getObjects(ExpenseEntry.class)) {
            Date date = ModelUtilities.getEntryDate(entry);
            if (date == null) continue;

            if (startDate == null || date.before(startDate)) startDate = date;
            if (endDate == null || date.after(endDate)) endDate = date;
        }
        // If no entry has a date, both bounds fall back to the same new Date, so the span is a
        // single instant.
        if (startDate == null && endDate == null) startDate = endDate = new Date();

        // These three listeners are removed in onDestroy(); keep the two lists matched.
        group.getNotificationHub(ExpenseEntry.class).register(this);
        group.getNotificationHub(GroupInfo.class).register(this);
        group.getNotificationHub(Person.class).register(this);
    }

    @Override
    protected void buildSections(SectionFactory factory) {
        // updateChart writes rows and enabled flags into these two sections.
        itemsAdapter = factory.build(new EmptyStatisticsSection(this));
        noCategorySection = factory.build(new NoCategoryRowCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add chart decoration
        pieChart = new TotalPieChartDecoration(getActivity());
        // The decoration must exist before showChart runs, so that the first updateChart fills it
        // with a total, labels and values.
        getRecyclerView().addItemDecoration(pieChart);

        // With null dates and null people, ChartQuery gets no filters, and startAnimation is true.
        showChart(null, null, null);
    }

    @Override
    public void onDestroy() {
        group.getNotificationHub(ExpenseEntry.class).unregister(this);
        group.getNotificationHub(GroupInfo.class).unregister(this);
        group.getNotificationHub(Person.class).unregister(this);
        // Unregisters all three hubs before the superclass tears down, matching the registrations
        // in onCreate.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so that a rebuild from here on defers its animation instead
        // of playing it.
        visible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        // Plays a deferred animation once, then clears the flag so later resumes do not replay it.
        if (animationPending) {
            animateIn(800);
            animationPending = false;
        }
    }

    private void animateIn(long delay) {
        // Animate chart
        pieChart.setProgress(0);
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(getRecyclerView());

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(500);
        // A delay of 0 leaves the animator's start delay unset, so a rebuild while visible
        // animates at once.
        if (delay > 0) valueAnimator.setStartDelay(delay);
        valueAnimator.addUpdateListener(new FragmentAnimationListener(this));
        valueAnimator.start();
    }

    @Override
    protected List<? extends ButtonItem> getExtraRows() {
        // The filter menu row is the only extra row.
        return Collections.singletonList(new ExpenditureFilterMenuItem(this));
    }

    @Override
    public void onResult(ChangeNotification notification) {
        if (notification.getModelType() == ExpenseEntry.class ||
                notification.getModelType() == Person.class ||
                notification.getModelType() == GroupInfo.class) {
            // Keeps the current filters but passes startAnimation false, so data changes redraw
            // without replaying the animation.
            if (!notification.isEmpty()) {
                // Refresh chart
                this.updateChart(chart.getStartDate(), chart.getEndDate(), getPersonIds(chart), false);
            }
        }
    }

    /**
     * Returns one label per id, in order. With more than four people whose names average over ten
     * characters, each label is the person's initials instead of the name, or empty when the
     * person is missing or that value is null. An empty list gives a NaN average, which fails the
     * comparison, so full names are used.
     */
    private List<String> getDisplayNames(List<String> personIds) {
        float averageLength = 0;
        for (String personId : personIds) {
            averageLength += ModelUtilities.getPersonName(personId, persons).length();
        }
        averageLength /= personIds.size();

        // Example: five ids whose names are 12, 11, 9, 14 and 10 characters long give 56 / 5 =
        // 11.2, which is over 10, so initials are used. Four ids never switch, whatever the length
        // of the names.
        if (personIds.size() > 4 && averageLength > 10) {
            // Many persons with long names - use short labels
            List<String> result = new ArrayList<>();
            for (String personId : personIds) {
                Person person = ModelUtilities.findPerson(personId, persons);
                String initials = person != null ? person.getInitials() : "";
                if (initials == null) initials = "";
                result.add(initials);
            }
            return result;
        } else {
            // List is short or contains brief names - use full names
            List<String> result = new ArrayList<>();
            for (String personId : personIds) {
                String name = ModelUtilities.getPersonName(personId, persons);
                result.add(name);
            }
            return result;
        }
    }

    /**
     * The mode is stored even when no chart exists yet, so the first updateChart uses it. Nothing
     * is rebuilt when the current chart already has this type.
     */
    public void setMode(ChartQuery.Type mode) {
        this.mode = mode;
        if (chart == null) return;
        if (chart.getType() == this.mode) return;

        Date startDate = null, endDate = null;
        List<String> filteredPersons = null;

        if (chart != null) {
            // Take last values
            startDate = chart.getStartDate();
            endDate = chart.getEndDate();
            filteredPersons = getPersonIds(chart);
        }

        // Show chart with current filters
        updateChart(startDate, endDate, filteredPersons, false);
    }

    private void showChart(Date startDate, Date endDate, List<String> personIds) {
        this.updateChart(startDate, endDate, personIds, true);
    }

    private void updateChart(Date startDate, Date endDate, List<String> personIds, boolean startAnimation) {
        // A null id list stays null, so ChartQuery gets null rather than an empty list. Ids that
        // are not found in persons are dropped, so a non-empty id list can still produce an empty
        // list of people.
        List<Person> effectivePeople = null;
        if (personIds != null) {
            effectivePeople = new ArrayList<>();
            for (String id : personIds) {
                Person person = ModelUtilities.findPerson(id, persons);
                if (person == null) continue;
                effectivePeople.add(person);
            }
        }

        // New chart
        chart = new ChartQuery(group, mode, effectivePeople, startDate, endDate);
        BalanceSummary<?> source = chart.getDataSource();
        String currencyCode = source.getCurrencyCode();
        // The no-category extra applies only to category charts whose source total is above zero.
        // The same flag goes to sumAmounts and decides whether getTotal() is appended below as an
        // extra slice.
        boolean showNoCategory = chart.getType() == ChartQuery.Type.Categories && source.getTotal() > 0d;

        // Update chart
        if (pieChart != null) {
            pieChart.setTotal(source.sumAmounts(showNoCategory));
            pieChart.setCurrency(currencyCode);

            List<String> names;
            if (chart.getType() == ChartQuery.Type.Persons) {
                // Individual chart
                names = getDisplayNames((List<String>) source.getPersons());
            } else {
                // Category chart
                names = new ArrayList<>(source.getPersonNames());
            }
            List<Double> amounts = new ArrayList<>(source.getAmounts());
            if (showNoCategory) {
                // Add "no category" group
                names.add(getString(R.string.row_no_category));
                // Example: amounts [30, 20] with a total of 50 become slices [30, 20, 50], which
                // setValues turns into fractions 0.3, 0.2 and 0.5.
                amounts.add(source.getTotal());
            }
            pieChart.setLabels(names);
            pieChart.setValues(amounts);
        }

        // The list is rebuilt only when getView() is non-null; the pie chart above is updated
        // regardless.
        if (getView() != null) {
            CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(currencyCode);

            // Update list
            List<CurrencyAmountRow> rows = new ArrayList<>();
            // Rows always use the source's full names, not the shortened chart labels, and pair
            // each name by index with getAmounts().
            for (int i = 0; i < source.getPersonNames().size(); i++) {
                String name = source.getPersonNames().get(i);
                double amount = source.getAmounts().get(i);

                rows.add(new CurrencyAmountRow(name, amount, currency, false));
            }
            itemsAdapter.setRows(rows);
            // An empty row list disables the items section.
            itemsAdapter.setEnabled(rows.size() > 0);
            noCategorySection.setEnabled(showNoCategory);

            noCategoryRow.setFormattingInfo(currency);
            noCategoryRow.setAmount(source.getTotal());

            // The list is refreshed before any animation starts.
            refresh();
            // Animates at once when visible; otherwise the animation is deferred to onResume().
            if (startAnimation) {
                if (visible) animateIn(0);
                else animationPending = true;
            }
        }
    }

    /**
     * Returns null when the chart has no selection, and later rebuilds pass that on unchanged.
     * Otherwise it returns the global ids in selection order.
     */
    List<String> getPersonIds(ChartQuery chart) {
        List<Person> people = chart.getSelectedItems();
        if (people != null) {
            List<String> ids = new ArrayList<>();
            for (Person person : people) {
                ids.add(person.getGlobalId());
            }
            return ids;
        } else return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; any other result leaves the chart as it
        // is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // New filters from the filter screen rebuild the chart with animation.
            this.showChart(
                    ExpenditureFilterActivity.getFromDate(data),
                    ExpenditureFilterActivity.getToDate(data),
                    ExpenditureFilterActivity.getFilteredPersonIds(data)
            );
        }
    }

    /**
     * Draws a ring chart in a band reserved above the first list item. It paints a white
     * background, then a gradient arc swept clockwise from 12 o'clock up to the progress value,
     * then white separators at the start of each slice, then a rounded label at the middle of each
     * slice. Slices come from the fractions built by setValues, and drawCenter is a hook for the
     * area inside the ring.
     */
    class PieChartDecoration extends RecyclerView.ItemDecoration {

        private final int topPadding, radius;
        private final Paint arcPaint, fillPaint;
        private float progress = 1;
        private final RectF arcRect = new RectF();
        private final Rect backgroundRect = new Rect();

        private List<String> labels;
        private final int labelRadius, labelPadding;
        private final float shadowOffset;
        private Rect textRect = new Rect();
        private RectF labelRect = new RectF();
        private RectF shadowRect = new RectF();
        private Point labelPoint = new Point();
        private Rect innerRect = new Rect();
        private final Point linePoint = new Point();
        private final Paint linePaint;
        private final TextPaint labelPaint;
        private final Paint labelFill;
        private final Paint shadowPaint;
        Context context;

        /**
         * The share of each slice; the shares sum to 1 unless the array is empty.
         */
        private double[] fractions = new double[0];

        PieChartDecoration(Context context) {
            this.context = context;
            // Load resources
            Resources resources = context.getResources();
            int accentColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null);
            int textColor = Color.BLACK;
            Typeface boldStyle = Typeface.create("sans-serif-medium", Typeface.NORMAL);

            // Compute sizes
            topPadding = ComponentUtils.dpToPx(context, 214);
            radius = ComponentUtils.dpToPx(context, 68);

            // Prepare chart paints
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);

            arcPaint = new Paint();
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setColor(accentColor);
            arcPaint.setStrokeWidth(ComponentUtils.dpToPx(context, 30));
            arcPaint.setAntiAlias(true);

            // Use gradient for arc
            arcPaint.setShader(new LinearGradient(
                    0, topPadding / 2f - radius, 0, topPadding / 2f - radius + radius * 2f,
                    ResourcesCompat.getColor(resources, R.color.pieChartGradientStart, null),
                    ResourcesCompat.getColor(resources, R.color.pieChartGradientEnd, null),
                    Shader.TileMode.CLAMP));

            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            // Separators use the background color, so they read as gaps in the arc.
            linePaint.setColor(fillPaint.getColor());
            linePaint.setStrokeWidth(ComponentUtils.dpToPx(context, 3));
            linePaint.setAntiAlias(true);

            // Prepare label paints
            labelPaint = new TextPaint();
            labelPaint.setTypeface(boldStyle);
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setColor(textColor);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setTextSize(ComponentUtils.dpToPx(context, 12));
            labelPaint.setAntiAlias(true);

            labelFill = new Paint();
            labelFill.setStyle(Paint.Style.FILL);
            labelFill.setColor(Color.WHITE);
            labelFill.setAntiAlias(true);

            shadowPaint = new Paint();
            shadowPaint.setStyle(Paint.Style.FILL);
            // Black at alpha 40 out of 255, blurred, gives a faint shadow under the labels.
            shadowPaint.setARGB(40, 0, 0, 0);
            shadowPaint.setMaskFilter(new BlurMaskFilter(ComponentUtils.dpToPx(context, 3), BlurMaskFilter.Blur.NORMAL));
            shadowOffset =  ComponentUtils.dpToPx(context, 1);

            labelPadding = ComponentUtils.dpToPx(context, 7);
            labelRadius = ComponentUtils.dpToPx(context, 3);
        }

        void setLabels(List<String> labels) {
            this.labels = labels;
        }

        /**
         * Example: [30, 10] becomes [0.75, 0.25], and an all-zero list of four becomes 0.25 each.
         * A null or empty list gives no slices, so no separators or labels are drawn.
         */
        void setValues(List<Double> points) {
            if (points == null || points.size() == 0) {
                this.fractions = new double[0];
            } else {
                this.fractions = new double[points.size()];
                double sum = 0;
                for (double value : points) sum += value;
                if (sum == 0) {
                    for (int i = 0; i < points.size(); i++)
                        fractions[i] = 1d / points.size();
                } else {
                    for (int i = 0; i < points.size(); i++)
                        fractions[i] = points.get(i) / sum;
                }
            }
        }

        void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reserve space for floating pie
            int position = parent.getChildAdapterPosition(view);
            // Only adapter position 0 gets the top offset, which opens the gap the chart is drawn
            // into.
            if (position == 0) outRect.top = topPadding;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = 0;
            int right = left + parent.getWidth();
            int top, bottom;
            if (parent.getChildCount() > 0) {
                // Bottom is top of first item
                View child = parent.getChildAt(0);
                // The band is anchored to the first attached child, minus the fragment's first
                // indent, so it scrolls with the list.
                bottom = child.getTop() - ComponentUtils.dpToPx(context, StatisticsFragment.this.getFirstIndent());
                top = bottom - topPadding;
            } else {
                // Show background from top
                top = 0;
                bottom = top + topPadding;
            }

            backgroundRect.set(left, top, right, bottom);
            c.drawRect(backgroundRect, fillPaint);

            // Get chart coordinates
            float centerX = (left + right) / 2f;
            float centerY = (top + bottom) / 2f;
            // baseRadius is 1 px beyond the outer edge of the stroke and innerRadius is 1 px
            // inside its inner edge, so separators cross the full stroke and labels sit on the
            // outer rim. At a density of 1, that gives 68 + 15 + 1 = 84 and 68 − 15 − 1 = 52.
            float baseRadius = radius + arcPaint.getStrokeWidth() / 2f + 1;
            float innerRadius = radius - arcPaint.getStrokeWidth() / 2f - 1f;

            if (progress > 0) {
                // Draw arc
                arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                // A start angle of −90 is 12 o'clock, and the sweep grows clockwise with progress.
                c.drawArc(arcRect, -90, progress * 360f, false, arcPaint);

                // Draw angles
                drawSlices(c, centerX, centerY, innerRadius, baseRadius);
            }

            // Draw center
            float circleDist = innerRadius / (float) Math.sqrt(2);
            innerRect.set(
                    Math.round(centerX - circleDist),
                    Math.round(centerY - circleDist),
                    Math.round(centerX + circleDist),
                    Math.round(centerY + circleDist)
            );
            // The centre is drawn even at progress 0, so the total is visible for the whole
            // animation.
            drawCenter(c, innerRect);

            // Draw angle labels
            if (progress > 0) drawLabels(c, centerX, centerY, innerRadius, baseRadius);
        }

        protected void drawCenter(Canvas c, Rect rectBounds) {
        }

        private void drawSlices(Canvas c, float centerX, float centerY, float innerRadius, float baseRadius) {
            float startFraction = 0;
            // A separator marks the start of each non-zero slice, and its angle scales with
            // progress so all slices stretch together. Leading zero slices add nothing, so the
            // first non-zero slice's separator is always at 12 o'clock.
            for (double fraction : fractions) {
                if (fraction > 0) {
                    float angle = 360f * startFraction;
                    drawSeparator(c, angle * progress, centerX, centerY, innerRadius, baseRadius);
                }
                startFraction += fraction;
            }
        }

        private void drawLabels(Canvas c, float centerX, float centerY, float innerRadius, float baseRadius) {
            float startFraction = 0;
            for (int i = 0; i < fractions.length; i++) {
                double fraction = fractions[i];
                // The labels list may be shorter than the fractions. A missing, null or empty
                // label skips drawing, but its fraction still advances the angle.
                String label = labels != null && i < labels.size() ? labels.get(i) : null;

                if (fraction > 0 && label != null && label.length() > 0) {
                    // The label sits at the angular middle of its slice. Example: for fractions
                    // [0.5, 0.25, 0.25], the second label is at 360 × (0.5 + 0.125) = 225°, which
                    // is lower left.
                    float angle = 360f * (startFraction + (float) fraction / 2);
                    angle *= progress;

                    // Find center point
                    computeAnglePoint(labelPoint, angle, centerX, centerY, baseRadius);
                    int labelX = labelPoint.x, labelY = labelPoint.y;

                    labelPaint.getTextBounds(label, 0, label.length(), textRect);
                    // The text bounds are centred on the label point, then grown by labelPadding
                    // on every side to make the rounded box.
                    textRect.offset(Math.round(labelX - textRect.centerX()), Math.round(labelY - textRect.centerY()));
                    textRect.inset(-labelPadding, -labelPadding);
                    labelRect.set(textRect);

                    shadowRect.set(textRect);
                    shadowRect.offset(0, shadowOffset);
                    c.drawRoundRect(shadowRect, labelRadius, labelRadius, shadowPaint);

                    c.drawRoundRect(labelRect, labelRadius, labelRadius, labelFill);
                    // Shifting the baseline by −(ascent + descent)/2 centres the glyphs vertically
                    // on labelY.
                    c.drawText(label, labelX, labelY - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
                }
                startFraction += fraction;
            }
        }

        private void drawSeparator(Canvas c, float angle, float centerX, float centerY, float innerRadius, float baseRadius) {
            computeAnglePoint(linePoint, angle, centerX, centerY, baseRadius);
            int x1 = linePoint.x, y1 = linePoint.y;
            computeAnglePoint(linePoint, angle, centerX, centerY, innerRadius);
            int x2 = linePoint.x, y2 = linePoint.y;
            c.drawLine(x1, y1, x2, y2, linePaint);
        }

        private void computeAnglePoint(Point point, float angle, float centerX, float centerY, float radius) {
            // Angles run clockwise from 12 o'clock. Subtracting 90 converts to the canvas
            // convention, where 0 points right and y grows downward. Example: 90° becomes 0 rad,
            // which gives the point (centerX + radius, centerY).
            float rad = angle - 90;
            rad = rad * (float) Math.PI * 2f / 360f;

            float cx = centerX + (float) Math.cos(rad) * radius;
            float cy = centerY + (float) Math.sin(rad) * radius;
            // The result is rounded to whole pixels.
            point.set(Math.round(cx), Math.round(cy));
        }
    }

    /**
     * Fills the inside of the ring with a grey title above the formatted total. The total's text
     * size is shrunk when the amount would be wider than the inscribed square.
     */
    class TotalPieChartDecoration extends PieChartDecoration {

        private final TextPaint totalPaint;
        private final float totalTextSize;
        private final TextPaint titlePaint;
        private final int titleGap;
        private final String totalTitle;
        private final Rect textBounds = new Rect();

        private double total = 0;
        private DecimalFormat formatter;

        TotalPieChartDecoration(Context context) {
            super(context);
            // The formatter is created here so drawCenter has one before updateChart first calls
            // setCurrency.
            updateFormatter(null);

            Typeface boldStyle = Typeface.create("sans-serif-medium", Typeface.NORMAL);

            titlePaint = new TextPaint();
            titlePaint.setTypeface(boldStyle);
            titlePaint.setColor(Color.parseColor("#9A9A9A"));
            titlePaint.setTextSize(ComponentUtils.dpToPx(context, 15));
            titlePaint.setTextAlign(Paint.Align.CENTER);
            titlePaint.setAntiAlias(true);

            totalPaint = new TextPaint();
            totalPaint.setTypeface(boldStyle);
            totalPaint.setColor(Color.BLACK);
            totalPaint.setTextAlign(Paint.Align.CENTER);
            totalPaint.setAntiAlias(true);

            totalTextSize = ComponentUtils.dpToPx(context, 15);
            titleGap = ComponentUtils.dpToPx(context, 5);
            totalTitle = StatisticsFragment.this.getString(R.string.total);
        }

        private void updateFormatter(String currencyCode) {
            // Apply currency
            CurrencyInfo ccy = CurrencyCenter.getInstance().getCurrency(currencyCode);
            formatter = CurrencyFormats.createFormat(ccy, true);
        }

        void setCurrency(String currencyCode) {
            updateFormatter(currencyCode);
        }

        void setTotal(double totalAmount) {
            this.total = totalAmount;
        }

        @Override
        protected void drawCenter(Canvas c, Rect rectBounds) {
            super.drawCenter(c, rectBounds);

            // The title's baseline sits titleGap/2 above the centre line.
            c.drawText(totalTitle, rectBounds.centerX(), rectBounds.centerY() - titleGap / 2f, titlePaint);

            // Format total
            String content = formatter.format(total);

            // Get text bounds
            totalPaint.setTextSize(totalTextSize);
            totalPaint.getTextBounds(content, 0, content.length(), textBounds);

            float adjustedTextSize;
            if (textBounds.width() > rectBounds.width()) {
                // The size scales in proportion to the width. Example: text 200 px wide in a 150
                // px box gives 0.75 of the 15 dp size.
                adjustedTextSize = totalTextSize * rectBounds.width() / textBounds.width();
            } else {
                adjustedTextSize = totalTextSize;
            }

            totalPaint.setTextSize(adjustedTextSize);

            // Subtracting the negative ascent puts the top of the amount's glyphs titleGap/2 below
            // the centre, under the title.
            float textY = rectBounds.centerY() - totalPaint.ascent() + titleGap / 2f;
            c.drawText(content, rectBounds.centerX(), textY, totalPaint);
        }
    }
}
