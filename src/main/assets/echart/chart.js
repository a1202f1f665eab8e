/* Minimal canvas charts for the analysis WebViews (pie, bar, line). No external library. */
var Chart = (function () {
  var COLORS = ['#3f8fd2', '#f39c34', '#65ce29', '#e8505b', '#8e6bd1', '#1fb5ad', '#c9a227', '#8d6e63'];
  var FONT = '11px sans-serif', last = null;

  // A value is "empty" ('' / null / undefined / missing / non-numeric) and then drawn as a gap.
  function num(v) {
    if (v === '' || v === null || v === undefined) return null;
    var n = Number(v);
    return isFinite(n) ? n : null;
  }

  // Size the canvas to the window (the WebViews are small) and return a 2d context in CSS pixels.
  function setup() {
    var c = document.getElementById('c');
    if (!c) { c = document.createElement('canvas'); c.id = 'c'; document.body.appendChild(c); }
    var w = window.innerWidth || 320, h = window.innerHeight;
    if (!h || h < 60) h = 220;
    var r = window.devicePixelRatio || 1;
    c.style.width = w + 'px'; c.style.height = h + 'px';
    c.width = Math.round(w * r); c.height = Math.round(h * r);
    var ctx = c.getContext('2d');
    ctx.setTransform(r, 0, 0, r, 0, 0);
    ctx.clearRect(0, 0, w, h);
    ctx.font = FONT; ctx.textBaseline = 'middle';
    return { ctx: ctx, w: w, h: h };
  }

  // Legend: one coloured swatch + name per entry, centred, wrapping. Returns the height used.
  function legend(ctx, w, names, y0) {
    if (!names || !names.length) return 0;
    var rows = [[]], rw = [0], gap = 12;
    for (var i = 0; i < names.length; i++) {
      var iw = 14 + ctx.measureText(String(names[i])).width;
      var k = rows.length - 1;
      if (rows[k].length && rw[k] + gap + iw > w - 8) { rows.push([]); rw.push(0); k++; }
      rw[k] += (rows[k].length ? gap : 0) + iw;
      rows[k].push({ i: i, w: iw });
    }
    ctx.textAlign = 'left';
    for (var r = 0; r < rows.length; r++) {
      var x = (w - rw[r]) / 2, y = y0 + 8 + r * 16;
      for (var j = 0; j < rows[r].length; j++) {
        var it = rows[r][j];
        ctx.fillStyle = COLORS[it.i % COLORS.length];
        ctx.fillRect(x, y - 4, 10, 8);
        ctx.fillStyle = '#555';
        ctx.fillText(String(names[it.i]), x + 14, y);
        x += it.w + gap;
      }
    }
    return rows.length * 16 + 4;
  }

  // Pie: data = [{value:..., name:...}, ...]; names = legend names (optional).
  function pie(data, names) {
    last = function () { pie(data, names); };
    var s = setup(), ctx = s.ctx;
    data = data || [];
    var top = legend(ctx, s.w, names, 2), total = 0, vals = [];
    for (var i = 0; i < data.length; i++) {
      var v = num(data[i] && typeof data[i] === 'object' ? data[i].value : data[i]);
      v = v !== null && v > 0 ? v : 0;
      vals.push(v); total += v;
    }
    var cx = s.w / 2, cy = top + (s.h - top) / 2, rad = Math.max(10, Math.min(s.w, s.h - top) / 2 - 8);
    if (total <= 0) {
      ctx.beginPath(); ctx.arc(cx, cy, rad, 0, 2 * Math.PI); ctx.fillStyle = '#e4e4e4'; ctx.fill();
      return;
    }
    var a = -Math.PI / 2;
    for (i = 0; i < vals.length; i++) {
      if (!vals[i]) continue;
      var da = vals[i] / total * 2 * Math.PI;
      // Colour by legend position when names are given, so slice and legend colours match.
      var ci = names && data[i] && data[i].name !== undefined ? names.indexOf(data[i].name) : -1;
      ctx.beginPath(); ctx.moveTo(cx, cy); ctx.arc(cx, cy, rad, a, a + da); ctx.closePath();
      ctx.fillStyle = COLORS[(ci >= 0 ? ci : i) % COLORS.length]; ctx.fill();
      ctx.strokeStyle = '#fff'; ctx.lineWidth = 1; ctx.stroke();
      if (da > 0.35) {
        ctx.fillStyle = '#fff'; ctx.textAlign = 'center';
        ctx.fillText(Math.round(vals[i] / total * 100) + '%', cx + Math.cos(a + da / 2) * rad * 0.6, cy + Math.sin(a + da / 2) * rad * 0.6);
      }
      a += da;
    }
  }

  function niceStep(span) {
    var p = Math.pow(10, Math.floor(Math.log(span) / Math.LN10)), f = span / p;
    return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * p;
  }

  // Category-axis chart. o = {labels, series:[{name,data}], unit, interval, grid ('8%'), kind:'bar'|'line'}.
  // Bars are stacked per category; lines are one polyline per series with gaps at empty entries.
  // Label interval follows the usual category-axis meaning: 0 shows every label, n shows one then skips n.
  function axes(o) {
    last = function () { axes(o); };
    var s = setup(), ctx = s.ctx, labels = o.labels || [], series = o.series || [];
    var n = labels.length, i, k, v;
    for (k = 0; k < series.length; k++) n = Math.max(n, (series[k].data || []).length);
    var lo = 0, hi = 0, pos = [], neg = [];
    for (i = 0; i < n; i++) {
      pos[i] = 0; neg[i] = 0;
      for (k = 0; k < series.length; k++) {
        v = num((series[k].data || [])[i]);
        if (v === null) continue;
        if (o.kind === 'bar') { if (v >= 0) pos[i] += v; else neg[i] += v; lo = Math.min(lo, neg[i]); hi = Math.max(hi, pos[i]); }
        else { lo = Math.min(lo, v); hi = Math.max(hi, v); }
      }
    }
    if (hi === lo) hi = lo + 1;
    var step = niceStep((hi - lo) / 4);
    lo = Math.floor(lo / step) * step; hi = Math.ceil(hi / step) * step;
    var dec = step < 1 ? Math.min(4, Math.ceil(-Math.log(step) / Math.LN10)) : 0, tw = 0, t;
    for (t = lo; t <= hi + step / 2; t += step) tw = Math.max(tw, ctx.measureText(t.toFixed(dec)).width);
    var names = series.map(function (x) { return x.name; }).filter(function (x) { return x !== undefined && x !== ''; });
    var top = legend(ctx, s.w, names.length ? names : null, 2);
    if (o.unit) { ctx.fillStyle = '#777'; ctx.textAlign = 'left'; ctx.fillText(o.unit, 4, top + 7); }
    top += 18;
    var left = Math.max(parseFloat(o.grid) / 100 * s.w || 0, tw + 10), right = 10, bottom = 20;
    var pw = s.w - left - right, ph = s.h - top - bottom;
    if (pw < 10 || ph < 10) return;
    function Y(val) { return top + ph - (val - lo) / (hi - lo) * ph; }
    ctx.lineWidth = 1; ctx.textAlign = 'right';
    for (t = lo; t <= hi + step / 2; t += step) {
      var y = Math.round(Y(t)) + 0.5;
      ctx.strokeStyle = Math.abs(t) < step / 2 ? '#999' : '#e6e6e6';
      ctx.beginPath(); ctx.moveTo(left, y); ctx.lineTo(left + pw, y); ctx.stroke();
      ctx.fillStyle = '#777'; ctx.fillText(t.toFixed(dec), left - 5, y);
    }
    var bw = pw / Math.max(n, 1), every = (parseInt(o.interval, 10) || 0) + 1;
    ctx.textAlign = 'center'; ctx.fillStyle = '#777';
    for (i = 0; i < labels.length; i += every) ctx.fillText(String(labels[i]), left + bw * (i + 0.5), top + ph + 11);
    if (o.kind === 'bar') {
      var w = Math.max(1, bw * 0.6);
      for (i = 0; i < n; i++) {
        var up = 0, dn = 0;
        for (k = 0; k < series.length; k++) {
          v = num((series[k].data || [])[i]);
          if (v === null || v === 0) continue;
          var b = v > 0 ? up : dn, e = b + v;
          if (v > 0) up = e; else dn = e;
          ctx.fillStyle = COLORS[k % COLORS.length];
          ctx.fillRect(left + bw * i + (bw - w) / 2, Math.min(Y(b), Y(e)), w, Math.abs(Y(b) - Y(e)));
        }
      }
    } else {
      ctx.lineWidth = 1.5;
      for (k = 0; k < series.length; k++) {
        var d = series[k].data || [], open = false;
        ctx.strokeStyle = ctx.fillStyle = COLORS[k % COLORS.length];
        ctx.beginPath();
        for (i = 0; i < n; i++) {
          v = num(d[i]);
          if (v === null) { open = false; continue; }
          var x = left + bw * (i + 0.5);
          if (open) ctx.lineTo(x, Y(v)); else ctx.moveTo(x, Y(v));
          open = true;
        }
        ctx.stroke();
        for (i = 0; i < n; i++) {  // dots: every point on short axes, isolated points always
          v = num(d[i]);
          if (v !== null && (n <= 40 || (num(d[i - 1]) === null && num(d[i + 1]) === null))) {
            ctx.beginPath(); ctx.arc(left + bw * (i + 0.5), Y(v), 2, 0, 2 * Math.PI); ctx.fill();
          }
        }
      }
    }
  }

  window.addEventListener('resize', function () { if (last) last(); });
  return { pie: pie, axes: axes, clear: function () { last = null; setup(); } };
})();
