// The ECharts option that the bar and line pages share: the app's x labels with their label
// interval (0 shows every label, n shows one and skips n), a left margin (xGrid, '8%') for the
// value labels, a value axis named by the unit, a legend (all series, or the names given) and
// an axis tooltip. Each call replaces the last chart, so series that went are dropped.
function setAxes(xData, series, unit, interval, xGrid, legends) {
  chart.setOption({
    legend: { top: 0, data: legends }, tooltip: { trigger: 'axis' },
    grid: { left: xGrid, right: 15, top: 50, bottom: 25 },
    xAxis: { type: 'category', data: xData, axisLabel: { interval: interval } },
    yAxis: { type: 'value', name: unit },
    series: series
  }, true);
}
