/*
 * Draws fifteen semi-transparent black wedges around the view's center, one in every other slot of
 * thirty equal slots around the circle. The wedge path and the paint are built on the first draw
 * and then kept in fields. onDraw moves the origin to the center and turns the canvas by two slot
 * widths before each fill. The wedge's size comes from the canvas first drawn on, so later size
 * changes keep that first wedge.
 */
package com.dalrador.android.fcgeneral;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/* Draws a semi-transparent black pinwheel of triangles centered in the view.
 */
public class FCAlphaPinwheelView extends View {

    public static final int NUM_TRIANGLES = 30;
    /**
     * 360 / 30 gives 12 degrees per slot; only every second slot gets filled.
     */
    public static final float DEGREES_PER_TRIANGLE = 360.0f / NUM_TRIANGLES;

    /**
     * Built once by getPath and never cleared after construction.
     */
    protected Path m_path;
    protected Paint m_paint;

    public FCAlphaPinwheelView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initView( context );
    }

    public FCAlphaPinwheelView( Context context, AttributeSet attrs) {
        super( context, attrs );
        initView( context );
    }

    public FCAlphaPinwheelView( Context context ) {
        super( context );
        initView( context );
    }

    protected void initView( Context context ) {
        m_path = null;
        m_paint = null;
    }

    protected Path getPath( Canvas canvas ) {
        Path ret;

        if ( m_path != null ) {
            ret = m_path;
        }
        else {
            // Since we're centered in the canvas, find our diagonal:
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // The wedge's height is the distance from the origin to the canvas center, so its tip
            // reaches the corners once drawn from the center; a 400x300 canvas gives a height of
            // 250.
            float triHeight = FCUtility.getLineDistance( 0.0f, 0.0f, (float)canvasWidth / 2.0f, (float)canvasHeight / 2.0f );
            // Half the base is tan(6 degrees) times the height, so the wedge spans exactly one
            // 12-degree slot; a height of 250 gives about 26.3.
            float triBaseDist = (float)Math.tan( Math.toRadians( DEGREES_PER_TRIANGLE / 2.0f ) ) * triHeight;
            
            // Build triangle:
            ret = new Path();
            // The apex sits at the origin, which onDraw moves to the center, and the base lies on
            // the positive y side.
            ret.moveTo( 0.0f, 0.0f );
            ret.lineTo( -triBaseDist, triHeight );
            ret.lineTo( triBaseDist, triHeight );
            ret.close();

            m_path = ret;
        }

        return ret;
    }

    protected Paint getPaint() {
        Paint ret;

        if ( m_paint != null ) {
            ret = m_paint;
        }
        else {
            ret = new Paint();
            ret.setColor( Color.BLACK );
            // 70 out of 255, so the black shows through at roughly a quarter strength.
            ret.setAlpha( 70 );
            ret.setAntiAlias( true );
            ret.setStyle( Paint.Style.FILL );

            m_paint = ret;
        }

        return ret;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        Path path = getPath( canvas );
        Paint paint = getPaint();

        // save and restore keep the translation and the fifteen rotations from leaking into later
        // drawing on this canvas.
        canvas.save();
        canvas.translate( (float)canvas.getWidth() / 2.0f, (float)canvas.getHeight() / 2.0f );
        // 24 degrees per turn; i steps 0, 2, ... 28, so fifteen turns add up to 360 and leave a
        // 12-degree gap between wedges.
        float degreesPerTurn = DEGREES_PER_TRIANGLE * 2.0f;

        for ( int i = 0; i < NUM_TRIANGLES; i += 2 ) {
            canvas.rotate( degreesPerTurn );
            canvas.drawPath( path, paint );
        }

        canvas.restore();
    }
}
